/*
 * Keeps a size-limited directory of text files under the app's files directory, where every file
 * is written through a reflectively loaded delegate and read back through a second method of the
 * same delegate. The constructor must run first: it fixes the directory, the 1 MiB limit and the
 * delegate that save and readFile invoke. Callers hand text to save, which sums the directory's
 * current size, may evict the oldest file and writes one new file named by a strictly increasing
 * timestamp; readFile turns a file back into text. The static counter lastFileTime is the only
 * state shared across instances.
 */
package com.torlelin.sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

public final class DiskCache {

   // Encoded string table read by decodeString
   private static final byte[] DATA = {5, -73, -96, 55, -20, -12, 0, -4, -3, 45, -36, -4, 6, 23, -21, -14, 12, -7, 1,
         -14, 67, -55, -2, -8, 6, -16, 14, 35, -44, -1, 25, -20, -12, 0, -4, -3, 45, -36, -4, 6, -15, 82, -20, -12,
         0, -4, -3, 45, -36, -4, 6, 23, -21, -14, 12, -7, 1, -14, 67, -58, 1, -16, 46, -42, -7, 10, -12, -6, 50, -45,
         2, 1, 38, -36, -4, 6, 68, -14, 12, -1, -81, -3, 2, 12, 0, -2, -11, -14, 88, -88, 13, -12, 11, 71, -69, -6,
         2, -1, 0, -14, 12, -10, -7, 83, -70, -10, 10, -16, -8, 8, -5, 14, 0, 67, -76, 5, -21, 88, -14, 12, -69, -2,
         -8, 6, -16, 14, 68, -66, -12, -1, 75, -80, 2, 7, 67, -71, -4, -4, 6, -15, -36, -2, -10, -4, 12, 68, -68, -6,
         2, 1, -9, 74, -84, 9, -18, 20, -20, -12, 0, -4, -3, 45, -36, -4, 6, 23, -21, -14, 12, -7, 1, -14, 67, -55,
         -2, -8, 6, -16, 14, 21, -30, 7, -2, -15, -2, 33, -20, -12, 0, -4, -3, 45, -36, -4, 6, -20, -12, 0, -4, -3,
         45, -36, -4, 6, 23, -21, -14, 12, -7, 1, -14, 67, -55, -2, -8, -9, 14, 18, -20, -12, 0, -4, -3, 45, -36, -4,
         6, 34, -56, 42, -20, -13, 7, 68, -88, 13, -12, 11, 71, -79, 12, -13, 7, 42, 25, -36, -2, -10, -4, 12, 68,
         -84, 17, -22, 16, 31, -42, -7, 10, -12, -6, 36, -28, 40, -36, -4, 6, -64, -20, -12, 0, -4, -3, 45, -36, -4,
         6, 23, -21, -14, 12, -7, 1, -14, 67, -58, 1, -16, 36, -30, 7, -2, -15, -2, 33, -20, -12, 0, -4, -3, 45, -36,
         -4, 6, 68, -36, -4, 6, 68, -36, -45, 0, -7, 14, -10, -7, 57, -42, -7, 10, -12, -6, 88, -68, -13, 0, -7, 14,
         -10, -7, 83, -74, -11, 82, -38, -9, -4, -5, -6, -36, -4, 6, 68, -84, 9, -18, 20, 68, -68, -13, 1, -4, 14,
         -18, 12, 0, 67, -85, 4, 78, -78, 11, -24, 87, -20, -12, 0, -4, -3, 0, -20, -12, 0, -4, -3, 38, -21, -14, 12,
         -7, 1, -14, 67, -58, 1, -16, 46, -42, -7, 10, -12, -6, 50, -45, 2, 1, 38, -36, -4, 6, 56, 11, -39, -36, -4,
         6, 22, -34, -6, 45, -42, -7, 6, 9, 30, -52, 20, -3, -12, -5, 10, -7, 0, 77, -70, -20, 20, -3, -12, -5, 10,
         -7, 0, -46, -1, 2, -4, 81, -84, 17, -22, 12, -6, 6, 70, -38, -42, -7, 10, -12, -6, 88, -84, 13, -10, 9, -6,
         -6, 6, 28, -44, 1, -2, 37, -34, -9, -20, -12, 0, -4, -3, 38, -21, -14, 12, -7, 1, -14, 67, -58, 1, -16, 46,
         -42, -7, 10, -12, -6, 50, -45, 2, 1, 38, -36, -4, 6, 56, 11, -70, -20, 20, -3, -12, -5, 10, -7, 0, -21, 2,
         68, -84, -2, 1, 8, -6, 6, 70, -74, -11, 82, -38, -9, -4, -5, -6, -34, 18, -18, -3, 14, 0, -20, -12, 0, -4,
         -3, 45, -36, -4, 6, 23, -21, -14, 12, -7, 1, -14, 67, -60, -11, 33, -37, 15, -17, 15, 27, -43, 45, -41, -4,
         -5, -6, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -23, -18, 20,
         68, -85, 4, 78, -77, 10, -18, 10, 1, 56, 11, -67, -4, -2, -10, -4, 12, 68, -69, -2, -8, 6, -16, 14, 68, -80,
         2, 7, -2, -15, -2, 83, -83, 12, -12, 0, -4, -3, -20, -12, 0, -4, -3, 45, -36, -4, 6, 23, -21, -14, 12, -7,
         1, -14, 67, -60, -11, 37, -21, -24, 36, -23, -18, 20, 31, -31, -1, -7, 4, -2, 0, 12, -19, -12, 11, 25, -24,
         -19, 49, -42, -7, 10, -12, -6, 88, -20, -12, 0, -4, -3, 80, -36, -36, -4, 6, 36, -14, -21, -14, 12, -7, 1,
         -14, 19, 2, 7, -2, -15, -2, 83, -71, -4, -4, 6, 68, -79, 12, -13, 7, 42, 25, -20, -12, 0, -4, -3, 45, -36,
         -4, 6, 23, -21, -14, 12, -7, 1, -14, 67, 13, -71, -4, -4, 6, 68, -71, -10, -7, 6, 7, 57, 11, -69, -2, -8, 6,
         -16, 10, -6, 6, 70, -20, -12, 0, -4, -3, 38, -21, -14, 12, -7, 1, -14, 67, -58, 1, -16, 46, -42, -7, 10,
         -12, -6, 50, -45, 2, 1, 38, -36, -4, 6, -15, -22, 16, 0, 67, -68, -13, -7, 6, -7, 57, 25, -6, -64, -15, -22,
         16, 68, -81, 14, -20, 11, 45, 25};
   private static int seed = 31;
   private static long lastFileTime;
   File cacheDir;
   /**
    * Initialised before the constructor body runs, so the directory path built there already sees
    * this name.
    */
   String cacheDirName = decodeString(92, 426, (byte) DATA[68]);
   Context context;
   private Object delegate;
   long maxSize;

   DiskCache(Context context) {
      this.context = context;
      // 1048576 is 1024 * 1024 bytes, the threshold save compares the running total against.
      maxSize = 1048576L;
      // The directory is created on first use; mkdirs' result is not checked, so a failed creation
      // only shows up later as null listings.
      cacheDir = new File(this.context.getFilesDir() + decodeString(98, 442, (byte) DATA[552]) + this.cacheDirName);
      if (!this.cacheDir.exists()) {
         this.cacheDir.mkdirs();
      }

      decodeString((byte) -DATA[239], 119, (byte) DATA[68]);
      String name = decodeString((byte) -DATA[239], 119, (byte) DATA[68]);

      try {
         // The delegate is built by reflection with the context and a decoded name, and stays the
         // single instance used by both save and readFile.
         this.delegate = ClassLoaderHelper.Loader.loadClass("com.torlelin.sdk.\u02cd")
               .getDeclaredConstructor(Context.class, String.class)
               .newInstance(this.context, name);
      } catch (Throwable e) {
         // sneakyThrow lets the delegate's own exception escape the constructor unchecked instead
         // of the reflection wrapper.
         throw sneakyThrow(e.getCause());
      }
   }

   /**
    * Returns true when there is no directory, when listing it fails (null) or when it has no
    * entries.
    */
   public final boolean isEmpty() {
      decodeString((byte) DATA[20], 259, (byte) DATA[68]);
      if (this.cacheDir != null) {
         File[] files = this.cacheDir.listFiles();
         if (files != null && files.length > 0) {
            return false;
         }
      }

      return true;
   }

   protected final void scanFiles() {
      decodeString(92, 265, (byte) (DATA[68] + 1));
      if (this.cacheDir != null) {
         File[] files = this.cacheDir.listFiles();
         if (files != null) {
            decodeString((byte) -DATA[152], (short) DATA[26], (byte) (DATA[68] + 1));
         }

         for (File file : files) {
            decodeString((byte) DATA[423], 228, (byte) DATA[414]);
            file.getAbsolutePath();
         }
      }

   }

   /**
    * Returns null for a null file or an unopenable one; otherwise returns the delegate's transform
    * of the file's text, or null after wiping the whole directory if that transform throws.
    */
   final String readFile(File file) throws IOException {
      FileInputStream stream = null;
      decodeString((byte) DATA[76], (short) -DATA[28], (byte) DATA[68]);
      if (file == null) {
         return null;
      }

      Writer writer = new StringWriter();
      // The buffer is sized from the file's byte length and reused for each read; the reader
      // decodes with the platform default charset.
      char[] buffer = new char[(int) file.length()];
      try {
         try {
            stream = new FileInputStream(file);
         } catch (FileNotFoundException e) {
            decodeString((byte) DATA[27], 420, (byte) DATA[68]);
            e.printStackTrace();
            ErrorLogger.log(e);
            return null;
         } catch (Exception e) {
            decodeString((byte) DATA[316], 324, (byte) DATA[68]);
            e.printStackTrace();
            ErrorLogger.log(e);
            return null;
         }

         Reader reader = new BufferedReader(new InputStreamReader(stream));
         while (true) {
            int read = reader.read(buffer);
            // an empty buffer never reaches end of stream
            if (read <= 0) {
               break;
            }

            writer.write(buffer, 0, read);
         }
         reader.close();
      } catch (Exception e) {
         decodeString(65, 357, (byte) DATA[463]);
         ErrorLogger.log(e);
      } finally {
         if (stream != null) {
            stream.close();
         }
      }

      String result;
      try {
         try {
            // The delegate method that reverses what save writes through the other method; it
            // receives the entire file as one string.
            result = (String) ClassLoaderHelper.Loader.loadClass("com.torlelin.sdk.\u02cd")
                  .getDeclaredMethod("\u141d", String.class).invoke(this.delegate, writer.toString());
         } catch (Throwable e) {
            // Unwraps the invocation wrapper so the outer catch sees the delegate's own throwable.
            throw e.getCause();
         }
         decodeString((byte) (DATA[363] - 1), 485, (byte) DATA[72]);
      } catch (Throwable e) {
         byte first = (byte) DATA[6];
         decodeString(first, (short) (first | 0x2ec), (byte) DATA[68]);
         // Any failure of the delegate discards every cached file, not just the one being read.
         this.deleteAll();
         result = null;
      }

      return result;
   }

   /**
    * Linear scan by lastModified; the strict less-than keeps the first listed file on a tie.
    * Returns null when there is no directory.
    */
   protected final File findOldestFile() {
      decodeString(61, 522, (byte) DATA[68]);
      File oldest = null;
      if (this.cacheDir != null) {
         File[] files = this.cacheDir.listFiles();
         long oldestTime = Long.MAX_VALUE;

         for(int i = 0; i < files.length; ++i) {
            if (files[i].lastModified() < oldestTime) {
               oldest = files[i];
               oldestTime = files[i].lastModified();
            }
         }
      }

      return oldest;
   }

   /**
    * Deletes every entry in the directory, ignoring each delete's result.
    */
   private void deleteAll() {
      decodeString((byte) -DATA[548], 786, (byte) DATA[68]);
      if (this.cacheDir != null) {
         File[] files = this.cacheDir.listFiles();

         for (File file : files) {
            file.delete();
         }
      }

   }

   /**
    * Deletes only if the path exists; nothing reports whether the delete succeeded.
    */
   static void deleteFile(String path) {
      decodeString((byte) (DATA[664] - 1), 595, (byte) DATA[68]);
      File file = new File(path);
      if (file.exists()) {
         decodeString(59, (short) DATA[103], (byte) DATA[68]);
         file.delete();
      }

   }

   /**
    * Synchronized so each call returns a larger value than the last within the process, even
    * inside one millisecond: two calls at clock time 1000 yield 1000 then 1001, and a clock moving
    * backwards still gets lastFileTime + 1.
    */
   private static synchronized String timestampFileName() {
      long now = Math.max(System.currentTimeMillis(), lastFileTime + 1);
      lastFileTime = now;
      // Locale.US keeps the formatted number in ASCII digits regardless of the device locale.
      return String.format(Locale.US, decodeString(97, 523, (byte) DATA[0]), Long.valueOf(now));
   }

   /**
    * Returns false for null data, a file that cannot be opened or a stream error; returns true
    * once the encoded text is printed. Failures inside the delegate escape unchecked.
    */
   public final boolean save(String data) {
      decodeString(92, 265, (byte) (DATA[68] + 1));
      if (data == null) {
         decodeString((byte) -DATA[114], 473, (byte) DATA[463]);
         return false;
      } else {
         this.scanFiles();
         // The incoming size counts characters, while the existing files add bytes.
         long totalSize = data.length();
         decodeString((byte) DATA[41], 650, (byte) DATA[227]);
         decodeString((byte) (DATA[68] + 1), 166, (byte) DATA[68]);
         boolean full = false;
         if (this.cacheDir != null) {
            File[] files = this.cacheDir.listFiles();

            for (File file : files) {
               totalSize += file.length();
            }
         }

         decodeString((byte) (DATA[88] + 1), 451, (byte) DATA[72]);
         decodeString((byte) DATA[41], 442, (byte) DATA[6]);
         // Example: files totalling 1048000 bytes plus 600 characters gives 1048600, which reaches
         // the 1048576 limit and marks the cache full.
         if (totalSize >= this.maxSize) {
            full = true;
         }

         if (full) {
            decodeString((byte) DATA[316], 207, 51);
            decodeString(59, 634, (byte) DATA[68]);
            // Only one file is evicted per call, so the total can remain above the limit
            // afterwards.
            File oldest = this.findOldestFile();
            if (oldest != null) {
               decodeString((byte) DATA[437], 100, (byte) -DATA[239]);
               oldest.getAbsolutePath();
               oldest.delete();
            }
         }

         decodeString((byte) -DATA[114], 545, (byte) DATA[227]);
         decodeString(92, 265, (byte) (DATA[68] + 1));
         decodeString(92, 265, (byte) (DATA[68] + 1));
         if (data != null) {
            // Each write gets a new file whose name comes from the monotonic timestamp, so two
            // saves never share a name within the process.
            String path = this.cacheDir.getAbsolutePath() + File.separator + timestampFileName();
            byte first = (byte) DATA[88];
            short second = (short) DATA[6];
            decodeString(first, second, (byte) (second | 0x33));
            File file = new File(path);
            PrintStream stream = null;

            try {
               stream = new PrintStream(new FileOutputStream(file));
               String encoded;
               try {
                  // The delegate transforms the data before it reaches disk; readFile relies on
                  // the paired method to undo it.
                  encoded = (String) ClassLoaderHelper.Loader.loadClass("com.torlelin.sdk.\u02cd")
                        .getDeclaredMethod("\u02cf", String.class).invoke(this.delegate, data);
               } catch (Throwable e) {
                  throw sneakyThrow(e.getCause());
               }
               stream.print(encoded);
               // PrintStream swallows IOExceptions, so checkError is the only way a failed write
               // is noticed.
               if (stream.checkError()) {
                  return false;
               }
            } catch (FileNotFoundException e) {
               ErrorLogger.log(e);
               return false;
            } finally {
               // Closing in finally releases the file even when the delegate throws or false is
               // returned.
               if (stream != null) {
                  stream.close();
               }
            }
         } else {
            decodeString((byte) DATA[676], 283, (byte) -DATA[415]);
         }

         return true;
      }
   }

   // Decodes a string from the DATA table
   private static String decodeString(int lengthOffset, int positionOffset, int seedValue) {
      int value = seedValue + 32;
      int position = 789 - positionOffset;
      int length = 99 - lengthOffset;
      byte[] table = DATA;
      byte[] out = new byte[length];
      int index = 0;
      if (table == null) {
         value = -value + length - 1;
      }

      while (true) {
         position++;
         int next = index + 1;
         out[index] = (byte) value;
         if (next == length) {
            // The two-argument byte constructor puts each byte in the low half of a char, so every
            // char falls in 0 to 255; interning shares equal results.
            return new String(out, 0).intern();
         }

         value = -table[position] + value - 1;
         index = next;
      }
   }

   // Rethrows a checked throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
