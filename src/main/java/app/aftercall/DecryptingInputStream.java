/*
 * Wraps a stream of 16-byte cipher blocks and hands out the plaintext bytes, one decrypted block
 * at a time. Data enters only through fillBlock: it reads a whole block, decrypts it into output
 * through decryptBlock, then reads one more byte ahead to learn whether that block was the last.
 * The read, skip and available methods all call fillBlock first and then serve bytes from output
 * between position and blockLength. The lookup tables and the key expansion come from
 * ChunkDecoder, and the constructor inverts the caller's index tables once so decryptBlock can use
 * them directly.
 */
package app.aftercall;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DecryptingInputStream extends FilterInputStream {

   /**
    * decryptBlock uses the four inverse tables in every round except the last, and invSbox only in
    * the last one.
    */
   private static final byte[] invSbox   = ChunkDecoder.invSbox;
   private static final int[]  invTable0 = ChunkDecoder.invTable0;
   private static final int[]  invTable1 = ChunkDecoder.invTable1;
   private static final int[]  invTable2 = ChunkDecoder.invTable2;
   private static final int[]  invTable3 = ChunkDecoder.invTable3;
   
   /**
    * Working state of four 32-bit words, reused for every block.
    */
   private final int[]  state = new int[4];
   /**
    * decryptBlock reads four words per round, from index 0 up to 4*rounds+3, so the expansion must
    * yield at least 4*(rounds+1) words.
    */
   private final int[]  roundKeys; 
   private final int rounds;
   private final byte[]   block  = new byte[16];
   private final byte[]   output = new byte[16];
   /**
    * Row k gives, for each output word i, the index of the state word that supplies byte k of that
    * word, with k = 0 being the top byte.
    */
   private final byte[][] invTables;
   // Byte read ahead to detect the last block
   private       int      pending     = Integer.MAX_VALUE;
   /**
    * position 16 together with pending at Integer.MAX_VALUE marks a fresh stream, so the first
    * fillBlock reads both the look-ahead byte and the first block.
    */
   private       int      position    = 16;  // read position in output
   /**
    * Number of usable bytes in output: 16, or fewer on the last block once the padding is dropped.
    */
   private       int      blockLength = 16;
   
   public DecryptingInputStream(final InputStream is, final int rounds, final byte[] key, final byte[][] tables) {
      super(is);
      this.rounds = rounds;
      // Round keys and inverted tables are computed once here; each row of tables must be a
      // permutation (see invertTables).
      this.roundKeys = ChunkDecoder.expandKey(key, rounds);
      this.invTables = invertTables(tables);
   }
   
   // Table-driven block decryption of one 16-byte block
   private final void decryptBlock(final byte[] in, final byte[] out) {
      // Each group of four input bytes becomes a big-endian word XORed with the first four round
      // keys; in[0] and its peers need no mask, because the shift by 24 pushes the sign-extension
      // bits out of the int.
      state[0] = ((in[ 0] << 24) | ((in[ 1] & 0xff) << 16) | ((in[ 2] & 0xff) << 8) | (in[ 3] & 0xff)) ^ roundKeys[0];
      state[1] = ((in[ 4] << 24) | ((in[ 5] & 0xff) << 16) | ((in[ 6] & 0xff) << 8) | (in[ 7] & 0xff)) ^ roundKeys[1];
      state[2] = ((in[ 8] << 24) | ((in[ 9] & 0xff) << 16) | ((in[10] & 0xff) << 8) | (in[11] & 0xff)) ^ roundKeys[2];
      state[3] = ((in[12] << 24) | ((in[13] & 0xff) << 16) | ((in[14] & 0xff) << 8) | (in[15] & 0xff)) ^ roundKeys[3];

      int r = 1;
      int roundStart = 4;
      // Runs rounds-1 table rounds, with roundStart advancing 4 per round, so after the loop it
      // equals 4*rounds (40 for rounds = 10), which points at the last four key words.
      for (; r < rounds; r++, roundStart += 4) {
         // Each new word XORs four table lookups, one per byte position, from the state words that
         // invTables selects, plus one round key.
         final int s0 = invTable0[state[invTables[0][0]] >>> 24       ] ^            invTable1[state[invTables[1][0]] >>> 16 & 0xff]  ^            invTable2[state[invTables[2][0]] >>> 8 & 0xff]   ^    invTable3[state[invTables[3][0]] & 0xff]  ^   roundKeys[roundStart    ];
         final int s1 = invTable0[state[invTables[0][1]] >>> 24       ] ^            invTable1[state[invTables[1][1]] >>> 16 & 0xff]  ^            invTable2[state[invTables[2][1]] >>> 8 & 0xff]   ^    invTable3[state[invTables[3][1]] & 0xff]  ^   roundKeys[roundStart + 1];
         final int s2 = invTable0[state[invTables[0][2]] >>> 24       ] ^            invTable1[state[invTables[1][2]] >>> 16 & 0xff]  ^            invTable2[state[invTables[2][2]] >>> 8 & 0xff]   ^    invTable3[state[invTables[3][2]] & 0xff]  ^   roundKeys[roundStart + 2];
         final int s3 = invTable0[state[invTables[0][3]] >>> 24       ] ^            invTable1[state[invTables[1][3]] >>> 16 & 0xff]  ^            invTable2[state[invTables[2][3]] >>> 8 & 0xff]   ^    invTable3[state[invTables[3][3]] & 0xff]  ^   roundKeys[roundStart + 3];

         // The new words are written back only after all four are computed, because each one reads
         // several of the old state words.
         state[0] = s0;
         state[1] = s1;
         state[2] = s2;
         state[3] = s3;
      }
      
      // The last round has no table mixing: each output byte is invSbox of the selected state byte
      // XORed with the matching byte of the round key, written big-endian.
      int rkIdx = roundStart;
      int tmp   = roundKeys[rkIdx];
      out[ 0] = (byte)(invSbox[state[invTables[0][0]] >>> 24       ] ^ (tmp >>> 24       ));
      out[ 1] = (byte)(invSbox[state[invTables[1][0]] >>> 16 & 0xff] ^ (tmp >>> 16 & 0xff));
      out[ 2] = (byte)(invSbox[state[invTables[2][0]] >>> 8 & 0xff] ^  (tmp >>> 8  & 0xff));
      out[ 3] = (byte)(           tmp                                      & 0xff ^ invSbox[state[invTables[3][0]] & 0xff] );
      
      tmp = roundKeys[rkIdx + 1];
      out[4] = (byte)(invSbox[state[invTables[0][1]] >>> 24        ] ^ (tmp >>> 24       ) );
      out[5] = (byte)(invSbox[state[invTables[1][1]] >>> 16 & 0xff ] ^ (tmp >>> 16 & 0xff) );
      out[6] = (byte)(invSbox[state[invTables[2][1]] >>> 8 & 0xff ] ^  (tmp >>> 8  & 0xff) );
      out[7] = (byte)(           tmp                                       & 0xff ^ invSbox[state[invTables[3][1]] & 0xff]);
      
      tmp = roundKeys[rkIdx + 2];
      out[8] = (byte)(invSbox[state[invTables[0][2]] >>> 24        ] ^ (tmp >>> 24       ) );
      out[9] = (byte)(invSbox[state[invTables[1][2]] >>> 16 & 0xff] ^  (tmp >>> 16 & 0xff) );
      out[10] = (byte)(invSbox[state[invTables[2][2]] >>> 8 & 0xff] ^   (tmp >>> 8  & 0xff) );
      out[11] = (byte)(           tmp                                       & 0xff ^ invSbox[state[invTables[3][2]] & 0xff]);
      
      tmp = roundKeys[rkIdx + 3];
      out[12] = (byte)(invSbox[state[invTables[0][3]] >>> 24        ] ^ (tmp >>> 24       ) );
      out[13] = (byte)(invSbox[state[invTables[1][3]] >>> 16 & 0xff] ^  (tmp >>> 16 & 0xff) );
      out[14] = (byte)(invSbox[state[invTables[2][3]] >>> 8 & 0xff] ^   (tmp >>> 8  & 0xff) );
      out[15] = (byte)(           tmp                                        & 0xff ^ invSbox[state[invTables[3][3]] & 0xff]);
   }
   
   /**
    * Ensures output holds a decrypted block and returns blockLength. It refills only when position
    * is exactly 16; after a shorter last block, position stops below 16, so later calls return the
    * same length and the reads report the end.
    */
   private final int fillBlock() throws IOException {
      // Only on the first call: primes the one-byte look-ahead.
      if (pending == Integer.MAX_VALUE) {
         pending = in.read();
      }
      if (position == 16) {
         // The look-ahead byte becomes the first byte of the new block, and the loop fills the
         // other 15, since read may return fewer bytes than asked.
         block[0] = (byte) pending;
         if(pending >= 0) {
            int n         = 1;
            int remaining = 16 - n;
            do {
               final int numRead = in.read(block, n, remaining);
               if (numRead <= 0) { break; }
               n         += numRead;
               remaining -= numRead;
            } while (n < 16);
            // A block cut short by the end of the stream is rejected.
            if (n < 16) {
               throw new IllegalStateException("unexpected block size");
            }
         } else {
            // Reached when the look-ahead already hit the end, for example with an empty source
            // stream.
            throw new IllegalStateException("unexpected block size");
         } 
         decryptBlock(block, output);
         // Reading one byte past the block shows whether it was the last one: -1 means end of
         // stream.
         pending     = in.read();
         position    = 0;
         // On the last block the final byte holds the padding length
         blockLength = pending < 0 ? 16 - (output[15] & 0xff) : 16;
      }
      // Example: if the last block decrypts with output[15] = 5, blockLength is 11 and only bytes
      // 0 to 10 are delivered.
      return blockLength;
   }
   
   /**
    * Builds the inverse of each row: if tables[i][j] = v, then invTables[i][v] = j. Example: the
    * row {1, 2, 3, 0} gives {3, 0, 1, 2}. A value outside 0 to length-1 throws, and a repeated
    * value leaves a slot at its default 0.
    */
   private static byte [][] invertTables(final byte [][] tables) {
      byte [][] invTables = new byte[tables.length][];
      for (int i = 0; i < tables.length; i++) {
         invTables[i] = new byte[tables[i].length];
         for (int j = 0; j < tables[i].length; j++) {
            invTables[i][tables[i][j]] = (byte)j;
         }
      }
      return invTables;
   }
   
   @Override
   public final int available() throws IOException {
      // Calls fillBlock so the count reflects the current block; this may block on the source, and
      // at a block boundary it decrypts the next block first.
      fillBlock();
      return blockLength - position;
   }
   
   @Override 
   public final void close()     throws IOException { super.close(); }
   
   /**
    * mark and reset do nothing and markSupported is false, so callers cannot rewind.
    */
   @Override public final synchronized void mark       (int readlimit)   { }
   @Override public final boolean markSupported()                  { return false; }
   @Override public final int                             read()   throws IOException {
      fillBlock();
      // Returns -1 once position reaches blockLength; otherwise returns the next byte as 0 to 255.
      return (position >= blockLength) ? -1 : (output[position++] & 0xff);
   }
   @Override public final int                             read(final byte[] b) throws IOException { return read(b, 0, b.length); }
   /**
    * Copies byte by byte and calls fillBlock before each byte, so it crosses block boundaries by
    * itself. It returns -1 only if no byte was copied, otherwise the count: len - (limit - i)
    * equals i - off, so with off 0 and len 10, reaching the end at i = 6 returns 6. A len of 0
    * returns 0 without touching the source.
    */
   @Override public final int                             read(final byte[] b, final int off, final int len) throws IOException {
      final int limit = off + len;
      for (int i = off; i < limit; i++) {
         fillBlock();
         if (position >= blockLength) {
            if (i == off) {
               return -1;
            } else {
               return len - (limit - i);
            }
         } else {
            b[i] = output[position++];
         }
      }
      return len;
   }
   @Override public final synchronized void reset()         throws IOException { }
   /**
    * Skips by reading single bytes until n are consumed or the stream ends, and returns how many
    * were actually skipped; an n of zero or less returns 0.
    */
   @Override public final long                            skip(final long n) throws IOException {
      long skipped;
      for (skipped = 0L; skipped < n && read() != -1; skipped++) { }
      return skipped;
   }
}
