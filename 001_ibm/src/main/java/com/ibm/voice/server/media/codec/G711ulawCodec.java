/*
 * Converts between signed 16-bit little-endian PCM samples and 8-bit mu-law codes using tables
 * built once when the class loads. The static initializer fills two 256-entry decode tables from
 * literal bytes and builds a 256-entry table of highest-bit positions. It then runs the per-sample
 * encoder once for each of the 65536 possible 16-bit inputs to fill a 64 KB encode table. After
 * that, compress16to8 and decompress8to16 only index these tables, one lookup per sample or code.
 * All tables are static, so every instance shares them, and within this class they are written
 * only during class initialization.
 */
package com.ibm.voice.server.media.codec;

/**
 * Codec whose instances hold no state of their own; every conversion reads the static tables
 * filled in the initializer below.
 */
final class G711ulawCodec extends Codec {
    /**
     * Largest magnitude the encoder keeps; larger magnitudes, positive or negative, are clamped to
     * it, so adding BIAS gives at most 32635 + 132 = 32767 and the sum still fits in a short.
     */
    private static final short CLIP = 32635;
    /**
     * Added to every clamped magnitude before the exponent lookup; a zero input becomes 132, whose
     * bits from 7 upward give 1 and so exponent 0.
     */
    private static final short BIAS = 0x84;

    /**
     * Maps a byte value v to the position of its highest set bit (1 for 2..3, 2 for 4..7, up to 7
     * for 128..255), with 0 for both 0 and 1; the encoder uses the result as the exponent field.
     */
    private static short[] lut2 = new short[256];
    /**
     * Low byte of the decoded 16-bit sample for each unsigned code 0..255, filled from literals in
     * the static block.
     */
    private static byte[] lut8to16l = new byte[256];
    /**
     * High byte of the decoded sample for each code; ulaw2linear always pairs it with the entry at
     * the same index in lut8to16l.
     */
    private static byte[] lut8to16h = new byte[256];
    /**
     * Encoder output for every 16-bit sample, indexed by the sample's bits read as an unsigned
     * value 0..65535, so negative samples sit in the upper half; filled by calling
     * linear2ulawInner once per index.
     */
    private static byte[] lut16to8 = new byte[65536];

    static {
        // Low bytes.
        lut8to16l[     0] = (byte)   0x80;
        // Every index 0..255 has to be assigned, because ulaw2linear may look up any input byte;
        // an index left out would decode with the array's default value 0.
        lut8to16l[     1] = (byte)   0x80;
        lut8to16l[     2] = (byte)   0x80;
        lut8to16l[     3] = (byte)   0x80;
        lut8to16l[     4] = (byte)   0x80;
        lut8to16l[     5] = (byte)   0x80;
        lut8to16l[     6] = (byte)   0x80;
        lut8to16l[     7] = (byte)   0x80;
        lut8to16l[     8] = (byte)   0x80;
        lut8to16l[     9] = (byte)   0x80;
        lut8to16l[    10] = (byte)   0x80;
        lut8to16l[    11] = (byte)   0x80;
        lut8to16l[    12] = (byte)   0x80;
        lut8to16l[    13] = (byte)   0x80;
        lut8to16l[    14] = (byte)   0x80;
        lut8to16l[    15] = (byte)   0x80;
        lut8to16l[    16] = (byte)   0x80;
        lut8to16l[    17] = (byte)   0x80;
        lut8to16l[    18] = (byte)   0x80;
        lut8to16l[    19] = (byte)   0x80;
        lut8to16l[    20] = (byte)   0x80;
        lut8to16l[    21] = (byte)   0x80;
        lut8to16l[    22] = (byte)   0x80;
        lut8to16l[    23] = (byte)   0x80;
        lut8to16l[    24] = (byte)   0x80;
        lut8to16l[    25] = (byte)   0x80;
        lut8to16l[    26] = (byte)   0x80;
        lut8to16l[    27] = (byte)   0x80;
        lut8to16l[    28] = (byte)   0x80;
        lut8to16l[    29] = (byte)   0x80;
        lut8to16l[    30] = (byte)   0x80;
        lut8to16l[    31] = (byte)   0x80;
        lut8to16l[    32] = (byte)   0x00;
        lut8to16l[    33] = (byte)   0x00;
        lut8to16l[    34] = (byte)   0x00;
        lut8to16l[    35] = (byte)   0x00;
        lut8to16l[    36] = (byte)   0x00;
        lut8to16l[    37] = (byte)   0x00;
        lut8to16l[    38] = (byte)   0x00;
        lut8to16l[    39] = (byte)   0x00;
        lut8to16l[    40] = (byte)   0x00;
        lut8to16l[    41] = (byte)   0x00;
        lut8to16l[    42] = (byte)   0x00;
        lut8to16l[    43] = (byte)   0x00;
        lut8to16l[    44] = (byte)   0x00;
        lut8to16l[    45] = (byte)   0x00;
        lut8to16l[    46] = (byte)   0x00;
        lut8to16l[    47] = (byte)   0x00;
        lut8to16l[    48] = (byte)   0xc0;
        lut8to16l[    49] = (byte)   0x40;
        lut8to16l[    50] = (byte)   0xc0;
        lut8to16l[    51] = (byte)   0x40;
        lut8to16l[    52] = (byte)   0xc0;
        lut8to16l[    53] = (byte)   0x40;
        lut8to16l[    54] = (byte)   0xc0;
        lut8to16l[    55] = (byte)   0x40;
        lut8to16l[    56] = (byte)   0xc0;
        lut8to16l[    57] = (byte)   0x40;
        lut8to16l[    58] = (byte)   0xc0;
        lut8to16l[    59] = (byte)   0x40;
        lut8to16l[    60] = (byte)   0xc0;
        lut8to16l[    61] = (byte)   0x40;
        lut8to16l[    62] = (byte)   0xc0;
        lut8to16l[    63] = (byte)   0x40;
        lut8to16l[    64] = (byte)   0xa0;
        lut8to16l[    65] = (byte)   0xe0;
        lut8to16l[    66] = (byte)   0x20;
        lut8to16l[    67] = (byte)   0x60;
        lut8to16l[    68] = (byte)   0xa0;
        lut8to16l[    69] = (byte)   0xe0;
        lut8to16l[    70] = (byte)   0x20;
        lut8to16l[    71] = (byte)   0x60;
        lut8to16l[    72] = (byte)   0xa0;
        lut8to16l[    73] = (byte)   0xe0;
        lut8to16l[    74] = (byte)   0x20;
        lut8to16l[    75] = (byte)   0x60;
        lut8to16l[    76] = (byte)   0xa0;
        lut8to16l[    77] = (byte)   0xe0;
        lut8to16l[    78] = (byte)   0x20;
        lut8to16l[    79] = (byte)   0x60;
        lut8to16l[    80] = (byte)   0x90;
        lut8to16l[    81] = (byte)   0xb0;
        lut8to16l[    82] = (byte)   0xd0;
        lut8to16l[    83] = (byte)   0xf0;
        lut8to16l[    84] = (byte)   0x10;
        lut8to16l[    85] = (byte)   0x30;
        lut8to16l[    86] = (byte)   0x50;
        lut8to16l[    87] = (byte)   0x70;
        lut8to16l[    88] = (byte)   0x90;
        lut8to16l[    89] = (byte)   0xb0;
        lut8to16l[    90] = (byte)   0xd0;
        lut8to16l[    91] = (byte)   0xf0;
        lut8to16l[    92] = (byte)   0x10;
        lut8to16l[    93] = (byte)   0x30;
        lut8to16l[    94] = (byte)   0x50;
        lut8to16l[    95] = (byte)   0x70;
        lut8to16l[    96] = (byte)   0x90;
        lut8to16l[    97] = (byte)   0xa0;
        lut8to16l[    98] = (byte)   0xb0;
        lut8to16l[    99] = (byte)   0xc0;
        lut8to16l[   100] = (byte)   0xd0;
        lut8to16l[   101] = (byte)   0xe0;
        lut8to16l[   102] = (byte)   0xf0;
        lut8to16l[   103] = (byte)   0x00;
        lut8to16l[   104] = (byte)   0x10;
        lut8to16l[   105] = (byte)   0x20;
        lut8to16l[   106] = (byte)   0x30;
        lut8to16l[   107] = (byte)   0x40;
        lut8to16l[   108] = (byte)   0x50;
        lut8to16l[   109] = (byte)   0x60;
        lut8to16l[   110] = (byte)   0x70;
        lut8to16l[   111] = (byte)   0x80;
        lut8to16l[   112] = (byte)   0x80;
        lut8to16l[   113] = (byte)   0x90;
        lut8to16l[   114] = (byte)   0x90;
        lut8to16l[   115] = (byte)   0xa0;
        lut8to16l[   116] = (byte)   0xa0;
        lut8to16l[   117] = (byte)   0xb0;
        lut8to16l[   118] = (byte)   0xb0;
        lut8to16l[   119] = (byte)   0xc0;
        lut8to16l[   120] = (byte)   0xc0;
        lut8to16l[   121] = (byte)   0xd0;
        lut8to16l[   122] = (byte)   0xd0;
        lut8to16l[   123] = (byte)   0xe0;
        lut8to16l[   124] = (byte)   0xe0;
        lut8to16l[   125] = (byte)   0xf0;
        lut8to16l[   126] = (byte)   0xf0;
        lut8to16l[   127] = (byte)   0x00;
        lut8to16l[   128] = (byte)   0x80;
        lut8to16l[   129] = (byte)   0x80;
        lut8to16l[   130] = (byte)   0x80;
        lut8to16l[   131] = (byte)   0x80;
        lut8to16l[   132] = (byte)   0x80;
        lut8to16l[   133] = (byte)   0x80;
        lut8to16l[   134] = (byte)   0x80;
        lut8to16l[   135] = (byte)   0x80;
        lut8to16l[   136] = (byte)   0x80;
        lut8to16l[   137] = (byte)   0x80;
        lut8to16l[   138] = (byte)   0x80;
        lut8to16l[   139] = (byte)   0x80;
        lut8to16l[   140] = (byte)   0x80;
        lut8to16l[   141] = (byte)   0x80;
        lut8to16l[   142] = (byte)   0x80;
        lut8to16l[   143] = (byte)   0x80;
        lut8to16l[   144] = (byte)   0x80;
        lut8to16l[   145] = (byte)   0x80;
        lut8to16l[   146] = (byte)   0x80;
        lut8to16l[   147] = (byte)   0x80;
        lut8to16l[   148] = (byte)   0x80;
        lut8to16l[   149] = (byte)   0x80;
        lut8to16l[   150] = (byte)   0x80;
        lut8to16l[   151] = (byte)   0x80;
        lut8to16l[   152] = (byte)   0x80;
        lut8to16l[   153] = (byte)   0x80;
        lut8to16l[   154] = (byte)   0x80;
        lut8to16l[   155] = (byte)   0x80;
        lut8to16l[   156] = (byte)   0x80;
        lut8to16l[   157] = (byte)   0x80;
        lut8to16l[   158] = (byte)   0x80;
        lut8to16l[   159] = (byte)   0x80;
        lut8to16l[   160] = (byte)   0x00;
        lut8to16l[   161] = (byte)   0x00;
        lut8to16l[   162] = (byte)   0x00;
        lut8to16l[   163] = (byte)   0x00;
        lut8to16l[   164] = (byte)   0x00;
        lut8to16l[   165] = (byte)   0x00;
        lut8to16l[   166] = (byte)   0x00;
        lut8to16l[   167] = (byte)   0x00;
        lut8to16l[   168] = (byte)   0x00;
        lut8to16l[   169] = (byte)   0x00;
        lut8to16l[   170] = (byte)   0x00;
        lut8to16l[   171] = (byte)   0x00;
        lut8to16l[   172] = (byte)   0x00;
        lut8to16l[   173] = (byte)   0x00;
        lut8to16l[   174] = (byte)   0x00;
        lut8to16l[   175] = (byte)   0x00;
        lut8to16l[   176] = (byte)   0x40;
        lut8to16l[   177] = (byte)   0xc0;
        lut8to16l[   178] = (byte)   0x40;
        lut8to16l[   179] = (byte)   0xc0;
        lut8to16l[   180] = (byte)   0x40;
        lut8to16l[   181] = (byte)   0xc0;
        lut8to16l[   182] = (byte)   0x40;
        lut8to16l[   183] = (byte)   0xc0;
        lut8to16l[   184] = (byte)   0x40;
        lut8to16l[   185] = (byte)   0xc0;
        lut8to16l[   186] = (byte)   0x40;
        lut8to16l[   187] = (byte)   0xc0;
        lut8to16l[   188] = (byte)   0x40;
        lut8to16l[   189] = (byte)   0xc0;
        lut8to16l[   190] = (byte)   0x40;
        lut8to16l[   191] = (byte)   0xc0;
        lut8to16l[   192] = (byte)   0x60;
        lut8to16l[   193] = (byte)   0x20;
        lut8to16l[   194] = (byte)   0xe0;
        lut8to16l[   195] = (byte)   0xa0;
        lut8to16l[   196] = (byte)   0x60;
        lut8to16l[   197] = (byte)   0x20;
        lut8to16l[   198] = (byte)   0xe0;
        lut8to16l[   199] = (byte)   0xa0;
        lut8to16l[   200] = (byte)   0x60;
        lut8to16l[   201] = (byte)   0x20;
        lut8to16l[   202] = (byte)   0xe0;
        lut8to16l[   203] = (byte)   0xa0;
        lut8to16l[   204] = (byte)   0x60;
        lut8to16l[   205] = (byte)   0x20;
        lut8to16l[   206] = (byte)   0xe0;
        lut8to16l[   207] = (byte)   0xa0;
        lut8to16l[   208] = (byte)   0x70;
        lut8to16l[   209] = (byte)   0x50;
        lut8to16l[   210] = (byte)   0x30;
        lut8to16l[   211] = (byte)   0x10;
        lut8to16l[   212] = (byte)   0xf0;
        lut8to16l[   213] = (byte)   0xd0;
        lut8to16l[   214] = (byte)   0xb0;
        lut8to16l[   215] = (byte)   0x90;
        lut8to16l[   216] = (byte)   0x70;
        lut8to16l[   217] = (byte)   0x50;
        lut8to16l[   218] = (byte)   0x30;
        lut8to16l[   219] = (byte)   0x10;
        lut8to16l[   220] = (byte)   0xf0;
        lut8to16l[   221] = (byte)   0xd0;
        lut8to16l[   222] = (byte)   0xb0;
        lut8to16l[   223] = (byte)   0x90;
        lut8to16l[   224] = (byte)   0x70;
        lut8to16l[   225] = (byte)   0x60;
        lut8to16l[   226] = (byte)   0x50;
        lut8to16l[   227] = (byte)   0x40;
        lut8to16l[   228] = (byte)   0x30;
        lut8to16l[   229] = (byte)   0x20;
        lut8to16l[   230] = (byte)   0x10;
        lut8to16l[   231] = (byte)   0x00;
        lut8to16l[   232] = (byte)   0xf0;
        lut8to16l[   233] = (byte)   0xe0;
        lut8to16l[   234] = (byte)   0xd0;
        lut8to16l[   235] = (byte)   0xc0;
        lut8to16l[   236] = (byte)   0xb0;
        lut8to16l[   237] = (byte)   0xa0;
        lut8to16l[   238] = (byte)   0x90;
        lut8to16l[   239] = (byte)   0x80;
        lut8to16l[   240] = (byte)   0x80;
        lut8to16l[   241] = (byte)   0x70;
        lut8to16l[   242] = (byte)   0x70;
        lut8to16l[   243] = (byte)   0x60;
        lut8to16l[   244] = (byte)   0x60;
        lut8to16l[   245] = (byte)   0x50;
        lut8to16l[   246] = (byte)   0x50;
        lut8to16l[   247] = (byte)   0x40;
        lut8to16l[   248] = (byte)   0x40;
        lut8to16l[   249] = (byte)   0x30;
        lut8to16l[   250] = (byte)   0x30;
        lut8to16l[   251] = (byte)   0x20;
        lut8to16l[   252] = (byte)   0x20;
        lut8to16l[   253] = (byte)   0x10;
        lut8to16l[   254] = (byte)   0x10;
        lut8to16l[   255] = (byte)   0x00;

        // High bytes.
        lut8to16h[     0] =   (byte)  0x82;
        // Indexed like lut8to16l; ulaw2linear writes the entry from that table first and this one
        // second, so the two tables together hold one little-endian 16-bit sample per code, and
        // changing a decoded value means changing the entries at that index in both.
        lut8to16h[     1] =   (byte)  0x86;
        lut8to16h[     2] =   (byte)  0x8a;
        lut8to16h[     3] =   (byte)  0x8e;
        lut8to16h[     4] =   (byte)  0x92;
        lut8to16h[     5] =   (byte)  0x96;
        lut8to16h[     6] =   (byte)  0x9a;
        lut8to16h[     7] =   (byte)  0x9e;
        lut8to16h[     8] =   (byte)  0xa2;
        lut8to16h[     9] =   (byte)  0xa6;
        lut8to16h[    10] =   (byte)  0xaa;
        lut8to16h[    11] =   (byte)  0xae;
        lut8to16h[    12] =   (byte)  0xb2;
        lut8to16h[    13] =   (byte)  0xb6;
        lut8to16h[    14] =   (byte)  0xba;
        lut8to16h[    15] =   (byte)  0xbe;
        lut8to16h[    16] =   (byte)  0xc1;
        lut8to16h[    17] =   (byte)  0xc3;
        lut8to16h[    18] =   (byte)  0xc5;
        lut8to16h[    19] =   (byte)  0xc7;
        lut8to16h[    20] =   (byte)  0xc9;
        lut8to16h[    21] =   (byte)  0xcb;
        lut8to16h[    22] =   (byte)  0xcd;
        lut8to16h[    23] =   (byte)  0xcf;
        lut8to16h[    24] =   (byte)  0xd1;
        lut8to16h[    25] =   (byte)  0xd3;
        lut8to16h[    26] =   (byte)  0xd5;
        lut8to16h[    27] =   (byte)  0xd7;
        lut8to16h[    28] =   (byte)  0xd9;
        lut8to16h[    29] =   (byte)  0xdb;
        lut8to16h[    30] =   (byte)  0xdd;
        lut8to16h[    31] =   (byte)  0xdf;
        lut8to16h[    32] =   (byte)  0xe1;
        lut8to16h[    33] =   (byte)  0xe2;
        lut8to16h[    34] =   (byte)  0xe3;
        lut8to16h[    35] =   (byte)  0xe4;
        lut8to16h[    36] =   (byte)  0xe5;
        lut8to16h[    37] =   (byte)  0xe6;
        lut8to16h[    38] =   (byte)  0xe7;
        lut8to16h[    39] =   (byte)  0xe8;
        lut8to16h[    40] =   (byte)  0xe9;
        lut8to16h[    41] =   (byte)  0xea;
        lut8to16h[    42] =   (byte)  0xeb;
        lut8to16h[    43] =   (byte)  0xec;
        lut8to16h[    44] =   (byte)  0xed;
        lut8to16h[    45] =   (byte)  0xee;
        lut8to16h[    46] =   (byte)  0xef;
        lut8to16h[    47] =   (byte)  0xf0;
        lut8to16h[    48] =   (byte)  0xf0;
        lut8to16h[    49] =   (byte)  0xf1;
        lut8to16h[    50] =   (byte)  0xf1;
        lut8to16h[    51] =   (byte)  0xf2;
        lut8to16h[    52] =   (byte)  0xf2;
        lut8to16h[    53] =   (byte)  0xf3;
        lut8to16h[    54] =   (byte)  0xf3;
        lut8to16h[    55] =   (byte)  0xf4;
        lut8to16h[    56] =   (byte)  0xf4;
        lut8to16h[    57] =   (byte)  0xf5;
        lut8to16h[    58] =   (byte)  0xf5;
        lut8to16h[    59] =   (byte)  0xf6;
        lut8to16h[    60] =   (byte)  0xf6;
        lut8to16h[    61] =   (byte)  0xf7;
        lut8to16h[    62] =   (byte)  0xf7;
        lut8to16h[    63] =   (byte)  0xf8;
        lut8to16h[    64] =   (byte)  0xf8;
        lut8to16h[    65] =   (byte)  0xf8;
        lut8to16h[    66] =   (byte)  0xf9;
        lut8to16h[    67] =   (byte)  0xf9;
        lut8to16h[    68] =   (byte)  0xf9;
        lut8to16h[    69] =   (byte)  0xf9;
        lut8to16h[    70] =   (byte)  0xfa;
        lut8to16h[    71] =   (byte)  0xfa;
        lut8to16h[    72] =   (byte)  0xfa;
        lut8to16h[    73] =   (byte)  0xfa;
        lut8to16h[    74] =   (byte)  0xfb;
        lut8to16h[    75] =   (byte)  0xfb;
        lut8to16h[    76] =   (byte)  0xfb;
        lut8to16h[    77] =   (byte)  0xfb;
        lut8to16h[    78] =   (byte)  0xfc;
        lut8to16h[    79] =   (byte)  0xfc;
        lut8to16h[    80] =   (byte)  0xfc;
        lut8to16h[    81] =   (byte)  0xfc;
        lut8to16h[    82] =   (byte)  0xfc;
        lut8to16h[    83] =   (byte)  0xfc;
        lut8to16h[    84] =   (byte)  0xfd;
        lut8to16h[    85] =   (byte)  0xfd;
        lut8to16h[    86] =   (byte)  0xfd;
        lut8to16h[    87] =   (byte)  0xfd;
        lut8to16h[    88] =   (byte)  0xfd;
        lut8to16h[    89] =   (byte)  0xfd;
        lut8to16h[    90] =   (byte)  0xfd;
        lut8to16h[    91] =   (byte)  0xfd;
        lut8to16h[    92] =   (byte)  0xfe;
        lut8to16h[    93] =   (byte)  0xfe;
        lut8to16h[    94] =   (byte)  0xfe;
        lut8to16h[    95] =   (byte)  0xfe;
        lut8to16h[    96] =   (byte)  0xfe;
        lut8to16h[    97] =   (byte)  0xfe;
        lut8to16h[    98] =   (byte)  0xfe;
        lut8to16h[    99] =   (byte)  0xfe;
        lut8to16h[   100] =   (byte)  0xfe;
        lut8to16h[   101] =   (byte)  0xfe;
        lut8to16h[   102] =   (byte)  0xfe;
        lut8to16h[   103] =   (byte)  0xff;
        lut8to16h[   104] =   (byte)  0xff;
        lut8to16h[   105] =   (byte)  0xff;
        lut8to16h[   106] =   (byte)  0xff;
        lut8to16h[   107] =   (byte)  0xff;
        lut8to16h[   108] =   (byte)  0xff;
        lut8to16h[   109] =   (byte)  0xff;
        lut8to16h[   110] =   (byte)  0xff;
        lut8to16h[   111] =   (byte)  0xff;
        lut8to16h[   112] =   (byte)  0xff;
        lut8to16h[   113] =   (byte)  0xff;
        lut8to16h[   114] =   (byte)  0xff;
        lut8to16h[   115] =   (byte)  0xff;
        lut8to16h[   116] =   (byte)  0xff;
        lut8to16h[   117] =   (byte)  0xff;
        lut8to16h[   118] =   (byte)  0xff;
        lut8to16h[   119] =   (byte)  0xff;
        lut8to16h[   120] =   (byte)  0xff;
        lut8to16h[   121] =   (byte)  0xff;
        lut8to16h[   122] =   (byte)  0xff;
        lut8to16h[   123] =   (byte)  0xff;
        lut8to16h[   124] =   (byte)  0xff;
        lut8to16h[   125] =   (byte)  0xff;
        lut8to16h[   126] =   (byte)  0xff;
        lut8to16h[   127] =   (byte)  0x0;
        lut8to16h[   128] =   (byte)  0x7d;
        lut8to16h[   129] =   (byte)  0x79;
        lut8to16h[   130] =   (byte)  0x75;
        lut8to16h[   131] =   (byte)  0x71;
        lut8to16h[   132] =   (byte)  0x6d;
        lut8to16h[   133] =   (byte)  0x69;
        lut8to16h[   134] =   (byte)  0x65;
        lut8to16h[   135] =   (byte)  0x61;
        lut8to16h[   136] =   (byte)  0x5d;
        lut8to16h[   137] =   (byte)  0x59;
        lut8to16h[   138] =   (byte)  0x55;
        lut8to16h[   139] =   (byte)  0x51;
        lut8to16h[   140] =   (byte)  0x4d;
        lut8to16h[   141] =   (byte)  0x49;
        lut8to16h[   142] =   (byte)  0x45;
        lut8to16h[   143] =   (byte)  0x41;
        lut8to16h[   144] =   (byte)  0x3e;
        lut8to16h[   145] =   (byte)  0x3c;
        lut8to16h[   146] =   (byte)  0x3a;
        lut8to16h[   147] =   (byte)  0x38;
        lut8to16h[   148] =   (byte)  0x36;
        lut8to16h[   149] =   (byte)  0x34;
        lut8to16h[   150] =   (byte)  0x32;
        lut8to16h[   151] =   (byte)  0x30;
        lut8to16h[   152] =   (byte)  0x2e;
        lut8to16h[   153] =   (byte)  0x2c;
        lut8to16h[   154] =   (byte)  0x2a;
        lut8to16h[   155] =   (byte)  0x28;
        lut8to16h[   156] =   (byte)  0x26;
        lut8to16h[   157] =   (byte)  0x24;
        lut8to16h[   158] =   (byte)  0x22;
        lut8to16h[   159] =   (byte)  0x20;
        lut8to16h[   160] =   (byte)  0x1f;
        lut8to16h[   161] =   (byte)  0x1e;
        lut8to16h[   162] =   (byte)  0x1d;
        lut8to16h[   163] =   (byte)  0x1c;
        lut8to16h[   164] =   (byte)  0x1b;
        lut8to16h[   165] =   (byte)  0x1a;
        lut8to16h[   166] =   (byte)  0x19;
        lut8to16h[   167] =   (byte)  0x18;
        lut8to16h[   168] =   (byte)  0x17;
        lut8to16h[   169] =   (byte)  0x16;
        lut8to16h[   170] =   (byte)  0x15;
        lut8to16h[   171] =   (byte)  0x14;
        lut8to16h[   172] =   (byte)  0x13;
        lut8to16h[   173] =   (byte)  0x12;
        lut8to16h[   174] =   (byte)  0x11;
        lut8to16h[   175] =   (byte)  0x10;
        lut8to16h[   176] =   (byte)  0xf;
        lut8to16h[   177] =   (byte)  0xe;
        lut8to16h[   178] =   (byte)  0xe;
        lut8to16h[   179] =   (byte)  0xd;
        lut8to16h[   180] =   (byte)  0xd;
        lut8to16h[   181] =   (byte)  0xc;
        lut8to16h[   182] =   (byte)  0xc;
        lut8to16h[   183] =   (byte)  0xb;
        lut8to16h[   184] =   (byte)  0xb;
        lut8to16h[   185] =   (byte)  0xa;
        lut8to16h[   186] =   (byte)  0xa;
        lut8to16h[   187] =   (byte)  0x9;
        lut8to16h[   188] =   (byte)  0x9;
        lut8to16h[   189] =   (byte)  0x8;
        lut8to16h[   190] =   (byte)  0x8;
        lut8to16h[   191] =   (byte)  0x7;
        lut8to16h[   192] =   (byte)  0x7;
        lut8to16h[   193] =   (byte)  0x7;
        lut8to16h[   194] =   (byte)  0x6;
        lut8to16h[   195] =   (byte)  0x6;
        lut8to16h[   196] =   (byte)  0x6;
        lut8to16h[   197] =   (byte)  0x6;
        lut8to16h[   198] =   (byte)  0x5;
        lut8to16h[   199] =   (byte)  0x5;
        lut8to16h[   200] =   (byte)  0x5;
        lut8to16h[   201] =   (byte)  0x5;
        lut8to16h[   202] =   (byte)  0x4;
        lut8to16h[   203] =   (byte)  0x4;
        lut8to16h[   204] =   (byte)  0x4;
        lut8to16h[   205] =   (byte)  0x4;
        lut8to16h[   206] =   (byte)  0x3;
        lut8to16h[   207] =   (byte)  0x3;
        lut8to16h[   208] =   (byte)  0x3;
        lut8to16h[   209] =   (byte)  0x3;
        lut8to16h[   210] =   (byte)  0x3;
        lut8to16h[   211] =   (byte)  0x3;
        lut8to16h[   212] =   (byte)  0x2;
        lut8to16h[   213] =   (byte)  0x2;
        lut8to16h[   214] =   (byte)  0x2;
        lut8to16h[   215] =   (byte)  0x2;
        lut8to16h[   216] =   (byte)  0x2;
        lut8to16h[   217] =   (byte)  0x2;
        lut8to16h[   218] =   (byte)  0x2;
        lut8to16h[   219] =   (byte)  0x2;
        lut8to16h[   220] =   (byte)  0x1;
        lut8to16h[   221] =   (byte)  0x1;
        lut8to16h[   222] =   (byte)  0x1;
        lut8to16h[   223] =   (byte)  0x1;
        lut8to16h[   224] =   (byte)  0x1;
        lut8to16h[   225] =   (byte)  0x1;
        lut8to16h[   226] =   (byte)  0x1;
        lut8to16h[   227] =   (byte)  0x1;
        lut8to16h[   228] =   (byte)  0x1;
        lut8to16h[   229] =   (byte)  0x1;
        lut8to16h[   230] =   (byte)  0x1;
        lut8to16h[   231] =   (byte)  0x1;
        lut8to16h[   232] =   (byte)  0x0;
        lut8to16h[   233] =   (byte)  0x0;
        lut8to16h[   234] =   (byte)  0x0;
        lut8to16h[   235] =   (byte)  0x0;
        lut8to16h[   236] =   (byte)  0x0;
        lut8to16h[   237] =   (byte)  0x0;
        lut8to16h[   238] =   (byte)  0x0;
        lut8to16h[   239] =   (byte)  0x0;
        lut8to16h[   240] =   (byte)  0x0;
        lut8to16h[   241] =   (byte)  0x0;
        lut8to16h[   242] =   (byte)  0x0;
        lut8to16h[   243] =   (byte)  0x0;
        lut8to16h[   244] =   (byte)  0x0;
        lut8to16h[   245] =   (byte)  0x0;
        lut8to16h[   246] =   (byte)  0x0;
        lut8to16h[   247] =   (byte)  0x0;
        lut8to16h[   248] =   (byte)  0x0;
        lut8to16h[   249] =   (byte)  0x0;
        lut8to16h[   250] =   (byte)  0x0;
        lut8to16h[   251] =   (byte)  0x0;
        lut8to16h[   252] =   (byte)  0x0;
        lut8to16h[   253] =   (byte)  0x0;
        lut8to16h[   254] =   (byte)  0x0;
        lut8to16h[   255] =   (byte)  0x0;

        // Index 0 is never read by the encoder, whose biased sample is at least 132, so sample >>
        // 7 is at least 1; the entry only completes the table.
        lut2[0] = 0;
        lut2[1] = 0;
        lut2[2] = 1;
        lut2[3] = 1;
        // The loops below all advance this one shared index, each filling the next power-of-two
        // range with a value one higher than the range before, so they must keep this order.
        int index = 4;
        while (index < 8) lut2[index++] = 2;
        while (index < 16) lut2[index++] = 3;
        while (index < 32) lut2[index++] = 4;
        while (index < 64) lut2[index++] = 5;
        while (index < 128) lut2[index++] = 6;
        while (index < 256) lut2[index++] = 7;

        // The lookup index is (high << 8) | low, i.e. the sample value, on every platform.
        for (int i = 0; i < 65536; i++) {
            // Must run after lut2 is filled, because linear2ulawInner reads lut2; the cast turns i
            // from 32768 upward into the negative samples, so i = 65535 becomes -1 and i = 32768
            // becomes -32768.
            lut16to8[i] = linear2ulawInner((short) i);
        }
    }

    @Override
    public int compress16to8(byte[] input, int offset, int len, byte[] output, int outOffset, int len2) {
        // Delegates with every argument unchanged; len counts input bytes, not samples, so 320
        // input bytes produce 160 codes.
        return linear2ulawLUT(input, offset, len, output, outOffset, len2);
    }

    /**
     *
     * @param bytes
     *            Signed 16 bit values.
     * @return Number of ulaw bytes written.
     */
    private int linear2ulawLUT(byte[] bytes, int offset, int len, byte[] out, int outOffset, int len2) {
        // Counts codes written, one per two-byte sample, so len = 320 returns 160.
        int count = 0;
        // Steps two bytes per pass, one 16-bit sample each; the input must hold samples low byte
        // first.
        for (int j = 0; j < len; j += 2) {
            // Rebuilds the unsigned 16-bit pattern from the high byte at j + 1 and the low byte at
            // j, with & 0xff stopping sign extension of each byte. Example: bytes E8 03 give
            // 0x03E8 = 1000, whose table entry is 0xCE.
            out[outOffset + count++] = lut16to8[((bytes[offset + j + 1] & 0xff) << 8) | (bytes[offset + j] & 0xff)];
        }

        return count;
    }

    /**
     * This method converts a signed 2's complement 16 bit linear PCM value
     * to an unsigned ulaw value.
     *
     * @param d
     *            Signed 16 bit value.
     * @return Unsigned 8 bit value.
     */
    private static byte linear2ulawInner(final short d) {
        short sign;
        short exponent;
        short mantissa;
        // Holds the magnitude, which is never negative after the branch below, so the right shifts
        // that follow behave like unsigned shifts.
        short sample;
        byte ulawByte;

        // Moves bit 15 of d to bit 7, giving 0x80 for negative inputs and 0 otherwise; the shift
        // is arithmetic, so for d = -1000, d >> 8 is -4 and masking with 0x80 leaves 0x80.
        sign = (short) ((d >> 8) & 0x80);
        if (sign != 0) {
            // Works on the magnitude; -d is computed as an int, so d = -32768 gives 32768 without
            // overflow and is clamped to CLIP before the cast back to short.
            sample = (short) Math.min(-d, CLIP);
        } else {
            sample = d;
        }
        // Clamps large positive inputs; the negative branch was already clamped by Math.min.
        if (sample > CLIP) {
            sample = CLIP;
        }
        // Cannot overflow: sample is at most 32635 here, so the sum is at most 32767, and at least
        // 132 since sample is never negative.
        sample += BIAS;
        // Bits 7 to 14 of the biased sample select the exponent as the position of their highest
        // set bit. Example: d = 1000 gives 1132, 1132 >> 7 = 8, lut2[8] = 3. The mask changes
        // nothing here, because 32767 >> 7 is 255.
        exponent = lut2[(sample >> 7) & 0xFF];
        // Keeps the four bits just below the leading one: for 1132 with exponent 3, 1132 >> 6 = 17
        // and 17 & 0x0F = 1.
        mantissa = (short) ((sample >> (exponent + 3)) & 0x0F);
        // Packs sign, exponent and mantissa into one byte and inverts every bit; d = 1000 gives
        // (0x30 | 0x01) ^ 0xFF = 0xCE, d = -1000 gives 0xB1 ^ 0xFF = 0x4E, and d = 0 gives 0xFF.
        ulawByte = (byte) ((sign | (exponent << 4) | mantissa) ^ 0xFF);
        // Reached only for d from -32768 up to -31612: the biased magnitude is then at least
        // 31744, giving exponent 7 and mantissa 15, so 0xFF ^ 0xFF = 0; positive inputs with the
        // same fields give 0x80 instead.
        if (ulawByte == 0) {
            ulawByte = 0x02; // Avoid the all-zero code.
        }
        // Returned as a signed Java byte, so codes above 0x7F appear negative until masked, as
        // ulaw2linear does.
        return ulawByte;
    }

    /**
     *
     * @param input
     *            String of unsigned 8 bit ulaw values.
     * @param output
     *            Array of signed 16 bit PCM values, LSB first.
     * @return Number of bytes written.
     */
    @Override
    public int decompress8to16(byte[] input, int offset, int len, byte[] output, int outOffset, int len2) {
        // Delegates unchanged; len counts input codes, and the output receives 2 * len bytes
        // starting at outOffset.
        return ulaw2linear(input, offset, len, output, outOffset, len2);
    }

    /**
     * Performs the conversion, one input byte at a time.
     *
     * @param input
     *            String of unsigned 8 bit ulaw values.
     * @param output
     *            String of signed 16 bit linear PCM, low byte first.
     */
    private int ulaw2linear(final byte[] input, int offset, int length, byte[] output, int outOffset, int len2) {
        // Counts output bytes, two per code, so 160 codes return 320.
        int count = 0;

        // One pass per code; offset and outOffset are local copies of the arguments, so advancing
        // them inside the loop does not affect the caller.
        for (int j = 0; j < length; j++) {
            // Masks to 0..255 so that codes of 0x80 and above, which are negative as Java bytes,
            // index the tables correctly.
            int b = input[offset] & 0xff;
            // Low byte first, the same little-endian layout that compress16to8 reads.
            output[outOffset++] = lut8to16l[b];
            // High byte second, taken from the table at the same index so both halves belong to
            // one sample.
            output[outOffset++] = lut8to16h[b];
            count += 2;
            // Moves to the next input code; the output position has already advanced by two in the
            // writes above.
            offset += 1;
        }

        return count;
    }

    /**
     * Copies the whole of into, starting at its index 0, into outof at offsetOutof with no mu-law
     * conversion, and returns the number of bytes copied; outof needs room for into.length bytes
     * past offsetOutof, otherwise System.arraycopy throws IndexOutOfBoundsException.
     */
    public int compress(byte[] into, int offsetInto, int available, byte[] outof, int offsetOutof, int length) {
        System.arraycopy(into, 0, outof, offsetOutof, into.length);
        return into.length;
    }
}
