/*
 * Groups shared string keys and integer result codes as constants, in nested classes, so callers
 * refer to each one through its category.
 */
package com.dralania.common;

public class Const {

    public static class BundleKey {

        public static final String ID="id";

        public static final String HEIGHT="height";

        public static final String WIDTH="width";

        public static final String POSITION="position";

        public static final String SIZE = "size";

        public static final String MAX = "max";

        public static final String LIST="list";

        public static final String URL="url";
    }
    
    public static class ResultCode{

        /**
         * Unknown error is -1 and success is 1, so callers must compare against these exact values
         * rather than testing for zero.
         */
        public static final int ERROR_UNKNOW = -1;

        public static final int ERROR_SUCCESSFULL = 1;
    }

}
