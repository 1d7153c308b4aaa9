package com.calldorado.android;

/**
 * Stand-in for the Calldorado caller-ID SDK's own resources (the SDK and its resources are not served here): the
 * ids the SDK's ad layouts use. No such layout is in this app, so nothing is ever inflated or
 * found with them; the values only keep them apart.
 */
public final class R {

    private R() {
    }

    public static final class layout {
        public static final int K = 0x7e010001;
        public static final int L = 0x7e010003;
        public static final int m = 0x7e010002;
    }

    public static final class id {
        public static final int A = 0x7e020001;
        public static final int V0 = 0x7e020002;
        public static final int V1 = 0x7e020003;
        public static final int Y1 = 0x7e020004;
        public static final int Z1 = 0x7e020005;
        public static final int a2 = 0x7e020006;
        public static final int b2 = 0x7e020007;
        public static final int c2 = 0x7e020008;
        public static final int d2 = 0x7e020009;
        public static final int f2 = 0x7e02000a;
        public static final int j3 = 0x7e02000b;
        public static final int m = 0x7e02000c;
        public static final int n = 0x7e02000d;
        public static final int s1 = 0x7e02000e;
    }
}
