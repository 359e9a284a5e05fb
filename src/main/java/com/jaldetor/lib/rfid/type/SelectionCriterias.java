/*
 * Holds an ordered list of tag selection criteria and converts it to and from a flat byte array.
 * Each Criteria is a fixed record of target, memory bank, mask string, bit offset, bit length and
 * action. makeCriteria checks these against the Target, Bank and Action ranges and the mask rules
 * before it stores a criterion, while the plain add methods insert with no check. toBytes writes
 * each criterion as a 6-byte header plus its mask bytes, and parseFrom scans such an array back
 * into criteria, skipping bytes where no criterion can be read.
 */
package com.jaldetor.lib.rfid.type;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SelectionCriterias implements Cloneable {
    /**
     * Only makeCriteria checks this limit; add and addAll accept any number of entries.
     */
    public static final int CRITERIA_MAX_COUNT = 8;
    /**
     * Counted in mask characters at 4 bits each, so 64 characters cover 256 bits, the same bound
     * makeCriteria applies to length and offset.
     */
    public static final int MASK_LENGTH_MAX_IN_HALF_BYTE = 64;

    public static class Target {
        public static final int INVENTORIED_S0 = 0x00;
        public static final int INVENTORIED_S1 = 0x01;
        public static final int INVENTORIED_S2 = 0x02;
        public static final int INVENTORIED_S3 = 0x03;

        public static final int SELECTED = 0x04;
    }

    public static class Bank {
        public static final int FILE_TYPE = 0x00;
        public static final int EPC = 0x01;
        public static final int TID = 0x02;
        public static final int USER = 0x03;
    }

    public static class Action {
        public static final int ASLINVA_DSLINVB = 0x00;
        public static final int ASLINVA_NOTHING = 0x01;
        public static final int NOTHING_DSLINVB = 0x02;
        public static final int NSLINVS_NOTHING = 0x03;
        public static final int DSLINVB_ASLINVA = 0x04;
        public static final int DSLINVB_NOTHING = 0x05;
        public static final int NOTHING_ASLINVA = 0x06;
        public static final int NOTHING_NSLINVS = 0x07;
    }

    public static class Result {
        public static final int SUCCESS = 0;
        public static final int CRITERIA_COUNT_ERROR = -1;
        public static final int BANK_ERROR = -2;
        public static final int ACTION_ERROR = -3;
        public static final int MASK_ERROR = -4;
        public static final int START_POS_ERROR = -5;
        public static final int MASK_LENGTH_BIT_ERROR = -6;
        public static final int TARGET_ERROR = -7;
    }

    /**
     * Every field is final and set once in the constructor, so instances can be shared between
     * lists, as clone does.
     */
    public static class Criteria {

        private final int target;

        private final int bank;

        private final String mask;

        private final int offset;

        private final int length;

        /**
         * Bits covered by the mask text at 4 per character, so "3000" gives 16 and a null mask
         * gives 0; toBytes does not write it and sends length instead.
         */
        private final int byteAlignedLength;

        private final int action;

        public Criteria(int target, int bank, String mask, int offset, int length, int action) {
            this.target = target;
            this.bank = bank;
            this.mask = mask;
            this.offset = offset;
            this.length = length;
            this.action = action;
            this.byteAlignedLength = (mask != null) ? mask.length() * 4 : 0;
        }

        public static Criteria parseFrom(byte[] data) {
            return parseFrom(data, 0);
        }

        /**
         * Reads one criterion laid out as toBytes writes it: a total-length byte, then the target,
         * bank, offset, length and action bytes, then the mask characters. Returns null when the
         * array is null, the offset is past its end, fewer than 6 bytes remain, or the length byte
         * claims more bytes than remain.
         */
        public static Criteria parseFrom(byte[] data, int offset) {
            if ((data == null) || (offset >= data.length)) {
                return null;
            }

            // The length byte is read signed, so a byte above 0x7F gives a negative length; that
            // length passes the bound check and, like any length of 6 or less, leaves the mask
            // empty.
            int criteriaLength = data[offset];
            if ((criteriaLength > (data.length - offset)) || ((data.length - offset) < 6)) {
                return null;
            }

            // Masking with 0xFF makes each header field read as 0 to 255.
            int target = data[offset + 1] & 0xFF;
            int bank = data[offset + 2] & 0xFF;
            int startAddr = data[offset + 3] & 0xFF;
            int maskLength = data[offset + 4] & 0xFF;
            int action = data[offset + 5] & 0xFF;

            String mask = "";
            if (criteriaLength > 6) {
                byte[] maskBytes = Arrays.copyOfRange(data, offset + 6, criteriaLength + offset);
                // The mask bytes become text with the platform default charset, the same charset
                // getBytes uses in toBytes.
                mask = new String(maskBytes);
            }

            return new Criteria(target, bank, mask, startAddr, maskLength, action);
        }

        public final int getAction() {
            return this.action;
        }

        public final int getBank() {
            return this.bank;
        }

        public short getByteAlignedLength() {
            return (short)this.byteAlignedLength;
        }

        public short getLength() {
            return (short)this.length;
        }

        public final String getMask() {
            return this.mask;
        }

        public final int getOffset() {
            return this.offset;
        }

        public final int getTarget() {
            return this.target;
        }

        /**
         * Serializes as [total length, target, bank, offset, length, action, mask bytes...]. For
         * example, target 4, bank 1, mask "3000", offset 32, length 16 and action 0 give the
         * header 0x0A 0x04 0x01 0x20 0x10 0x00, followed by the bytes of the four mask characters.
         */
        public byte[] toBytes() {
            byte[] criteriaBytes;

            byte[] maskBytes = null;
            int criteriaLength = 6;
            if (this.mask != null) {
                maskBytes = this.mask.getBytes();
                criteriaLength += maskBytes.length;
            }

            criteriaBytes = new byte[criteriaLength];
            
            // Each cast keeps only the low 8 bits, so an offset or length of 256 is written as 0.
            criteriaBytes[0] = (byte) criteriaLength;
            criteriaBytes[1] = (byte) this.target;
            criteriaBytes[2] = (byte) bank;
            criteriaBytes[3] = (byte) this.offset;
            criteriaBytes[4] = (byte) this.length;
            criteriaBytes[5] = (byte) this.action;

            // A null mask produces a bare 6-byte header.
            if (maskBytes != null) {
                System.arraycopy(maskBytes, 0, criteriaBytes, 6, maskBytes.length);
            }

            return criteriaBytes;
        }

        @Override
        public String toString() {
            return "Bank: " + this.bank + ", Target: " + this.target + ", Action: " + this.action + 
                    ", Offset: " + this.offset + ", Length: " + this.length +  ", Mask: " + this.mask;
        }
    }

    private ArrayList<Criteria> criteriaList;

    public SelectionCriterias() {
        criteriaList = new ArrayList<>();
    }

    /**
     * Walks the array: after a readable criterion it moves past that criterion, and otherwise it
     * moves one byte and tries again, so unreadable bytes are skipped instead of ending the parse.
     * A null array throws NullPointerException at data.length, and an empty one returns an empty
     * set.
     */
    public static SelectionCriterias parseFrom(byte[] data) {
        SelectionCriterias selCriterias = new SelectionCriterias();

        Criteria criteria = null;
        for (int idx = 0; idx < data.length;) {
            criteria = Criteria.parseFrom(data, idx);
            if (criteria != null) {
                selCriterias.add(criteria);
                // The step is the size toBytes produces (6 plus the mask bytes), not the length
                // byte from the header.
                idx += criteria.toBytes().length;
            } else {
                idx++;
            }
        }

        return selCriterias;
    }

    /**
     * Inserts through ArrayList with no check or count limit; an index outside 0..size throws
     * IndexOutOfBoundsException.
     */
    public void add(int index, Criteria criteria) {
        criteriaList.add(index, criteria);
    }

    public void add(Criteria criteria) {
        criteriaList.add(criteria);
    }

    public void addAll(SelectionCriterias otherSelCriterias) {
        criteriaList.addAll(otherSelCriterias.getCriteria());
    }

    public void addAll(Collection<Criteria> otherSelCriteria) {
        criteriaList.addAll(otherSelCriteria);
    }

    public void clear() {
        criteriaList.clear();
    }

    /**
     * Copies the list itself so the clone can add and remove on its own; the Criteria entries are
     * shared, and because they are immutable neither copy can change the other's entries.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        SelectionCriterias clone = (SelectionCriterias)super.clone();
        clone.criteriaList = new ArrayList<>(criteriaList);
        return clone;
    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public Criteria getCriteria(int index) {
        if ((index >= 0) && (index < criteriaList.size())) {
            return criteriaList.get(index);
        }
        return null;
    }

    /**
     * Returns the live internal list, so changes made through it change this set and skip
     * makeCriteria's checks.
     */
    public ArrayList<Criteria> getCriteria() {
        return criteriaList;
    }

    /**
     * Checks one criterion and stores it, returning Result.SUCCESS or the code of the first check
     * that fails. The checks run in this order: fewer than 8 stored, target 0–4, bank 0–3, action
     * 0–7, then the mask rules. An index in 0..size-1 inserts at that position, and any other
     * index, such as the -1 from the shorter overload, appends.
     */
    public int makeCriteria(int index, int target, int bank, String mask, int start, int length, int action) {
        int criteriaCount = -1;
        if (criteriaList != null) {
           if (criteriaList.size() < CRITERIA_MAX_COUNT) {
               int criteriaTarget = target;
               int criteriaBank   = bank;
               int criteriaOffset = start;
               int criteriaLength = length;
               int criteriaAction = action;

               if ((target < 0) || (target > 4)) {
                   return Result.TARGET_ERROR;
               }

                if ((bank > 3) || (bank < 0)) {
                    return Result.BANK_ERROR;
                }

               if ((criteriaAction < 0) || (criteriaAction > 7)) {
                   return Result.ACTION_ERROR;
               }

               // A positive bit length needs some mask text to match against.
               if (((mask == null) || (mask.length() == 0)) && (length > 0)) {
                   return Result.MASK_ERROR;
               }

               // Bank 0 takes a mask of 1 or 2 characters and ignores start and length, setting
               // offset 0 and length 8.
               if (criteriaBank == 0) {
                   if ((mask == null) || (mask.length() == 0) || (mask.length() > 2)) {
                       return Result.MASK_ERROR;
                   }
                   // file type criteria always use a one-byte mask at offset 0
                   criteriaOffset = 0;
                   criteriaLength = 8;
               } else {
                   // Other banks need an even number of mask characters, at most 64, which is
                   // whole bytes up to 256 bits.
                   if ((mask != null) && ((mask.length() > SelectionCriterias.MASK_LENGTH_MAX_IN_HALF_BYTE) 
                           || (mask.length() % 2 != 0))) {
                       return Result.MASK_ERROR;
                   }

                   int maxMemLen = 256;
                   if ((mask != null) && (length < 0 || length > maxMemLen)) {
                       return Result.MASK_LENGTH_BIT_ERROR;
                   }

                   // Length may not exceed the bits in the mask; mask "3000" allows at most 16.
                   int maskLen = 0;
                   if (mask != null) {
                       maskLen = mask.length() * 4;
                   }
                   if (length > maskLen) {
                       return Result.MASK_ERROR;
                   }

                   // Offset plus length must stay within 256 bits, so with length 16 the offset
                   // may be 0 to 240.
                   if ((criteriaOffset < 0) || (criteriaOffset > maxMemLen - length)) {
                       return Result.START_POS_ERROR;
                   }

                   // EPC bank mask must start at or after bit 0x10
                   if ((bank == 1) && (criteriaOffset < 0x10)) {
                       return Result.START_POS_ERROR;
                   }

                   if ((mask != null) && (length > mask.length() * 4)) {
                       return Result.MASK_LENGTH_BIT_ERROR;
                   }

                   criteriaOffset = start;
                   criteriaLength = length;
               }

               // Reached only after every check passes. Bank 1, mask "3000", start 32, length 16
               // and action 0 arrive here unchanged, while the same call with start 8 would have
               // returned START_POS_ERROR.
               Criteria criteria = new Criteria(criteriaTarget, criteriaBank, mask,
                       criteriaOffset, criteriaLength, criteriaAction);
               if ((index >= 0) && (index < criteriaList.size())) {
                   criteriaList.add(index, criteria);
               } else {
                   criteriaList.add(criteria);
               }
               criteriaCount = Result.SUCCESS;
           } else {
               // With 8 criteria already stored, nothing is added.
               criteriaCount = Result.CRITERIA_COUNT_ERROR;
           }
        }
        return criteriaCount;
    }

    public int makeCriteria(int target, int bank, String mask, int start, int length, int action) {
        return makeCriteria(-1, target, bank, mask, start, length, action);
    }

    public void remove(int index) {
        criteriaList.remove(index);
    }

    /**
     * Criteria does not override equals, so only the same instance is removed.
     */
    public void remove(Criteria c) {
        criteriaList.remove(c);
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException from ArrayList.remove. The
     * replacement goes into the same position, but only if the removed element was non-null.
     */
    public void replace(int index, Criteria c) {
        if (criteriaList.remove(index) != null) {
            criteriaList.add(index, c);
        }
    }

    public int size() {
        return criteriaList.size();
    }

    /**
     * Joins each criterion's bytes in list order, giving the format parseFrom reads; an empty set
     * gives an empty array. The catch is there because OutputStream.write(byte[]) declares
     * IOException.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            for (Criteria criteria : criteriaList) {
                outputStream.write(criteria.toBytes());
            }
        } catch (IOException e) {
            return null;
        }
        return outputStream.toByteArray();
    }

    @Override
    public String toString() {
        // Each entry is followed by a space, so the result ends with a trailing space.
        StringBuilder builder = new StringBuilder();
        for (Criteria criteria : criteriaList) {
            builder.append(criteria.toString() + " ");
        }
        return builder.toString();
    }
}
