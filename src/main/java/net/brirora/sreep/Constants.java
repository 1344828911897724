/*
 * Maps shift-register class tags to integer masks so that classes can be combined: SR is 0, the
 * three flags 1, 2 and 4 combine into the seven classes up to I2LF2LFSR, and ALL stands apart at
 * 8. The static lookups turn a mask or a class name back into a constant.
 */
package net.brirora.sreep;

public interface Constants {

    public static enum SRClass {
        SR(0),
        I2SR(1),
        LF2SR(2),
        I2LF2SR(3),
        LFSR(4),
        I2LFSR(5),
        LF2LFSR(6),
        I2LF2LFSR(7),
        ALL(8);

        int mask;
        String name;
        
        SRClass(int mask){ this.mask = mask; }
        SRClass(int mask, String name){
            this.mask = mask;
            this.name = name;
        }

        /**
         * Linear search over all constants that returns null when no constant carries the mask,
         * for example 9.
         */
        public static SRClass valueFromMask(int mask){
            for(SRClass c: values()){
                if(c.mask == mask){
                    return c;
                }
            }
            return null;
        }
        
        public static SRClass valueFromClassName(String name){
            for(SRClass c: values()){
                if(c.getClassName().equals(name)){
                    return c;
                }
            }
            return null;
        }
        
        /**
         * ORs the two masks, so I2SR (1) plus LF2SR (2) gives 3, which is I2LF2SR; ALL (8) plus
         * any nonzero class gives a mask no constant has, so the result is null.
         */
        public SRClass plus(SRClass target){
            return valueFromMask(this.mask | target.mask);
        }
        
        public String getClassName(){
            return name != null ? name : name();
        }
    }
}
