/*
 * Reads one table file into a DataSet keyed by entry name, each entry holding a three-level String
 * or short array, in the layout MakeResources.table writes. Reading is strictly sequential, so
 * each length is read just before the items it counts.
 */
import java.io.DataInputStream;
import java.io.IOException;

// A table file: short count, then each entry: name, type (0 short, 1 text) and a three-level array.
public final class DataReader {
   private DataReader() {
   }

   public static DataSet read(DataInputStream in) throws IOException {
      DataSet set = new DataSet(null);
      int count = in.readShort();

      for(int e = 0; e < count; ++e) {
         String name = in.readUTF();
         // Any type byte other than 1 is read as shorts.
         boolean text = in.readByte() == 1;
         // Both kinds pass through Object[] so one loop fills either, while the array keeps its
         // real type, String[][][] or short[][][], for callers to cast back.
         Object[] value = text ? (Object[])new String[in.readShort()][][] : (Object[])new short[in.readShort()][][];

         for(int i = 0; i < value.length; ++i) {
            Object[] level = text ? (Object[])new String[in.readShort()][] : (Object[])new short[in.readShort()][];

            for(int j = 0; j < level.length; ++j) {
               int length = in.readShort();
               if (text) {
                  String[] texts = new String[length];
                  for(int k = 0; k < length; ++k) {
                     texts[k] = in.readUTF();
                  }

                  level[j] = texts;
               } else {
                  short[] values = new short[length];
                  for(int k = 0; k < length; ++k) {
                     values[k] = in.readShort();
                  }

                  level[j] = values;
               }
            }

            value[i] = level;
         }

         set.put(name, value);
      }

      return set;
   }
}
