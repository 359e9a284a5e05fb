/*
 * Stand-in for the imager decoder's native libraries IAL, SDL and barcodereaderNN (vendor device
 * code that is not in the tree). The decoder's Java side (stubs/java/com/zebra/adc/decoder) does
 * the decoding, so these libraries are empty; they exist so that System.loadLibrary finds them.
 */
