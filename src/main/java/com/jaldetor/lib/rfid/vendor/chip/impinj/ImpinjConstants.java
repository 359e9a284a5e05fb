/*
 * Groups integer codes into three nested holders. IndexCodes holds indexes 0 to 13 plus IndexNone,
 * and FlagCodes holds a sparse set of small values. ShortCodes holds, for each letter in upper and
 * lower case, one base code and two or three further codes. Nothing here computes anything; other
 * code reads the values, and the ShortCodes groups interlock so that many groups start right where
 * another group ends.
 */
package com.jaldetor.lib.rfid.vendor.chip.impinj;

public class ImpinjConstants {

    /**
     * Consecutive values 0x00 to 0x0D; IndexNone is 0xFFFF, well outside that range, so it never
     * equals a real index.
     */
    public static class IndexCodes {
        public static final int Index0 = 0x00;
        public static final int Index1 = 0x01;
        public static final int Index2 = 0x02;
        public static final int Index3 = 0x03;
        public static final int Index4 = 0x04;
        public static final int Index5 = 0x05;
        public static final int Index6 = 0x06;
        public static final int Index7 = 0x07;
        public static final int Index8 = 0x08;
        public static final int Index9 = 0x09;
        public static final int Index10 = 0x0A;
        public static final int Index11 = 0x0B;
        public static final int Index12 = 0x0C;
        public static final int Index13 = 0x0D;
        public static final int IndexNone = 0xFFFF;
    }

    /**
     * Values 0 to 8, then 11 and 15; no constants exist for 9, 10, 12, 13 or 14.
     */
    public static class FlagCodes {
        public static final int Flag0 = 0;
        public static final int Flag1 = 1;
        public static final int Flag2 = 2;
        public static final int Flag3 = 3;
        public static final int Flag4 = 4;
        public static final int Flag5 = 5;
        public static final int Flag6 = 6;
        public static final int Flag7 = 7;
        public static final int Flag8 = 8;
        public static final int Flag11 = 11;
        public static final int Flag15 = 15;
    }

    /**
     * Fields are static but not final, so they are not compile-time constants: they cannot serve
     * as switch case labels, and an assignment anywhere changes the value for every reader. Every
     * value fits in a signed short.
     */
    public static class ShortCodes {
        /**
         * Uppercase base codes run from 0x1B for A to 0x34 for Z, continuing directly after
         * lowercase z at 0x1A.
         */
        public static short CodeUpperA = 0x1b;
        /**
         * Uppercase 0-variants run from 0x0118 to 0x0123 for A to L, continuing after lowercase z0
         * at 0x0117.
         */
        public static short CodeUpperA0 = 0x0118;
        /**
         * Uppercase 1-variants run from 0x0327 to 0x033C for A to V, continuing after lowercase z1
         * at 0x0326.
         */
        public static short CodeUpperA1 = 0x0327;

        public static short CodeUpperB = 0x1c;
        public static short CodeUpperB0 = 0x0119;
        public static short CodeUpperB1 = 0x0328;

        public static short CodeUpperC = 0x1d;
        public static short CodeUpperC0 = 0x011a;
        public static short CodeUpperC1 = 0x0329;

        public static short CodeUpperD = 0x1e;
        public static short CodeUpperD0 = 0x011b;
        public static short CodeUpperD1 = 0x032a;

        public static short CodeUpperE = 0x1f;
        public static short CodeUpperE0 = 0x011c;
        public static short CodeUpperE1 = 0x032b;

        public static short CodeUpperF = 0x20;
        public static short CodeUpperF0 = 0x011d;
        public static short CodeUpperF1 = 0x032c;

        public static short CodeUpperG = 0x21;
        public static short CodeUpperG0 = 0x011e;
        public static short CodeUpperG1 = 0x032d;

        public static short CodeUpperH = 0x22;
        public static short CodeUpperH0 = 0x011f;
        public static short CodeUpperH1 = 0x032e;

        public static short CodeUpperI = 0x23;
        public static short CodeUpperI0 = 0x0120;
        public static short CodeUpperI1 = 0x032f;

        public static short CodeUpperJ = 0x24;
        public static short CodeUpperJ0 = 0x0121;
        public static short CodeUpperJ1 = 0x0330;

        public static short CodeUpperK = 0x25;
        public static short CodeUpperK0 = 0x0122;
        public static short CodeUpperK1 = 0x0331;

        public static short CodeUpperL = 0x26;
        public static short CodeUpperL0 = 0x0123;
        public static short CodeUpperL1 = 0x0332;

        public static short CodeUpperM = 0x27;
        /**
         * M0 stands alone at 0x0200; N0 to Z0 then run from 0x0300 to 0x030C.
         */
        public static short CodeUpperM0 = 0x0200;
        public static short CodeUpperM1 = 0x0333;

        public static short CodeUpperN = 0x28;
        public static short CodeUpperN0 = 0x0300;
        public static short CodeUpperN1 = 0x0334;

        public static short CodeUpperO = 0x29;
        public static short CodeUpperO0 = 0x0301;
        public static short CodeUpperO1 = 0x0335;

        public static short CodeUpperP = 0x2a;
        public static short CodeUpperP0 = 0x0302;
        public static short CodeUpperP1 = 0x0336;

        public static short CodeUpperQ = 0x2b;
        public static short CodeUpperQ0 = 0x0303;
        public static short CodeUpperQ1 = 0x0337;

        public static short CodeUpperR = 0x2c;
        public static short CodeUpperR0 = 0x0304;
        public static short CodeUpperR1 = 0x0338;

        public static short CodeUpperS = 0x2d;
        public static short CodeUpperS0 = 0x0305;
        public static short CodeUpperS1 = 0x0339;

        public static short CodeUpperT = 0x2e;
        public static short CodeUpperT0 = 0x0306;
        public static short CodeUpperT1 = 0x033a;

        public static short CodeUpperU = 0x2f;
        public static short CodeUpperU0 = 0x0307;
        public static short CodeUpperU1 = 0x033b;

        public static short CodeUpperV= 0x30;
        public static short CodeUpperV0= 0x0308;
        public static short CodeUpperV1= 0x033c;

        public static short CodeUpperW = 0x31;
        public static short CodeUpperW0 = 0x0309;
        /**
         * W1 to Z1 take 0x0401 to 0x0404, and lowercase a2 continues at 0x0405.
         */
        public static short CodeUpperW1 = 0x0401;

        public static short CodeUpperX = 0x32;
        public static short CodeUpperX0 = 0x030a;
        public static short CodeUpperX1 = 0x0402;

        public static short CodeUpperY = 0x33;
        public static short CodeUpperY0= 0x030b;
        public static short CodeUpperY1 = 0x0403;

        public static short CodeUpperZ = 0x34;
        public static short CodeUpperZ0 = 0x030c;
        public static short CodeUpperZ1 = 0x0404;

        /**
         * Lowercase base codes start at 0x00 for a and end at 0x1A for z; 0x0E is not used, as n
         * is 0x0D and o is 0x0F.
         */
        public static short CodeLowerA = 0x00;
        /**
         * Lowercase 0-variants: a to c take 0x0035 to 0x0037, right after uppercase Z at 0x34, and
         * d to z take 0x0101 to 0x0117.
         */
        public static short CodeLowerA0 = 0x0035;
        /**
         * Lowercase 1-variants run without a gap from 0x030D for a to 0x0326 for z, continuing
         * after uppercase Z0 at 0x030C.
         */
        public static short CodeLowerA1 = 0x030d;
        /**
         * Lowercase 2-variants start at 0x0405, after uppercase Z1 at 0x0404, and run to 0x0414
         * for p.
         */
        public static short CodeLowerA2 = 0x0405;

        public static short CodeLowerB = 0x01;
        public static short CodeLowerB0 = 0x0036;
        public static short CodeLowerB1 = 0x030e;
        public static short CodeLowerB2 = 0x0406;

        public static short CodeLowerC = 0x02;
        public static short CodeLowerC0 = 0x0037;
        public static short CodeLowerC1 = 0x030f;
        public static short CodeLowerC2= 0x0407;

        public static short CodeLowerD = 0x03;
        public static short CodeLowerD0 = 0x0101;
        public static short CodeLowerD1 = 0x0310;
        public static short CodeLowerD2= 0x0408;

        public static short CodeLowerE = 0x04;
        public static short CodeLowerE0 = 0x0102;
        public static short CodeLowerE1 = 0x0311;
        public static short CodeLowerE2 = 0x0409;

        public static short CodeLowerF = 0x05;
        public static short CodeLowerF0 = 0x0103;
        public static short CodeLowerF1 = 0x0312;
        public static short CodeLowerF2 = 0x040a;

        public static short CodeLowerG = 0x06;
        public static short CodeLowerG0 = 0x0104;
        public static short CodeLowerG1 = 0x0313;
        public static short CodeLowerG2 = 0x040b;

        public static short CodeLowerH = 0x07;
        public static short CodeLowerH0 = 0x0105;
        public static short CodeLowerH1 = 0x0314;
        public static short CodeLowerH2 = 0x040c;

        public static short CodeLowerI = 0x08;
        public static short CodeLowerI0 = 0x0106;
        public static short CodeLowerI1 = 0x0315;
        public static short CodeLowerI2 = 0x040d;

        public static short CodeLowerJ = 0x09;
        public static short CodeLowerJ0 = 0x0107;
        public static short CodeLowerJ1 = 0x0316;
        public static short CodeLowerJ2 = 0x040e;

        public static short CodeLowerK = 0x0a;
        public static short CodeLowerK0 = 0x0108;
        public static short CodeLowerK1 = 0x0317;
        public static short CodeLowerK2 = 0x040f;

        public static short CodeLowerL = 0x0b;
        public static short CodeLowerL0 = 0x0109;
        public static short CodeLowerL1 = 0x0318;
        public static short CodeLowerL2 = 0x0410;

        public static short CodeLowerM = 0x0c;
        public static short CodeLowerM0 = 0x010a;
        public static short CodeLowerM1 = 0x0319;
        public static short CodeLowerM2 = 0x0411;

        public static short CodeLowerN = 0x0d;
        public static short CodeLowerN0 = 0x010b;
        public static short CodeLowerN1 = 0x031a;
        public static short CodeLowerN2 = 0x0412;

        public static short CodeLowerO = 0x0f;
        public static short CodeLowerO0 = 0x010c;
        public static short CodeLowerO1 = 0x031b;
        public static short CodeLowerO2 = 0x0413;

        public static short CodeLowerP = 0x10;
        public static short CodeLowerP0 = 0x010d;
        public static short CodeLowerP1 = 0x031c;
        public static short CodeLowerP2 = 0x0414;

        public static short CodeLowerQ = 0x11;
        public static short CodeLowerQ0 = 0x010e;
        public static short CodeLowerQ1 = 0x031d;
        /**
         * From q the 2-variants move to 0x0601, reaching 0x0604 at t.
         */
        public static short CodeLowerQ2 = 0x0601;

        public static short CodeLowerR = 0x12;
        public static short CodeLowerR0 = 0x010f;
        public static short CodeLowerR1 = 0x031e;
        public static short CodeLowerR2 = 0x0602;

        public static short CodeLowerS = 0x13;
        public static short CodeLowerS0 = 0x0110;
        public static short CodeLowerS1 = 0x031f;
        public static short CodeLowerS2 = 0x0603;

        public static short CodeLowerT = 0x14;
        public static short CodeLowerT0 = 0x0111;
        public static short CodeLowerT1 = 0x0320;
        public static short CodeLowerT2 = 0x0604;

        public static short CodeLowerU = 0x15;
        public static short CodeLowerU0 = 0x0112;
        public static short CodeLowerU1 = 0x0321;
        /**
         * u2 and v2 take 0x0701 and 0x0702.
         */
        public static short CodeLowerU2 = 0x0701;

        public static short CodeLowerV = 0x16;
        public static short CodeLowerV0 = 0x0113;
        public static short CodeLowerV1 = 0x0322;
        public static short CodeLowerV2 = 0x0702;

        /**
         * Letters w to z have no 2-variant.
         */
        public static short CodeLowerW = 0x17;
        public static short CodeLowerW0 = 0x0114;
        public static short CodeLowerW1 = 0x0323;

        public static short CodeLowerX = 0x18;
        public static short CodeLowerX0 = 0x0115;
        public static short CodeLowerX1 = 0x0324;

        public static short CodeLowerY = 0x19;
        public static short CodeLowerY0 = 0x0116;
        public static short CodeLowerY1 = 0x0325;

        public static short CodeLowerZ = 0x1a;
        public static short CodeLowerZ0 = 0x0117;
        public static short CodeLowerZ1 = 0x0326;
    }
}
