/*
 * Named child nodes, each holding one value; put wraps the value in a new child, replacing a
 * same-named one, and get returns null when absent.
 */
import java.util.Hashtable;

public final class DataSet {
   private Hashtable entries = new Hashtable();
   private Object value;

   public DataSet(Object value) {
      this.value = value;
   }

   public void put(String name, Object entryValue) {
      entries.put(name, new DataSet(entryValue));
   }

   public DataSet get(String name) {
      return (DataSet)entries.get(name);
   }

   public Object getValue() {
      return value;
   }
}
