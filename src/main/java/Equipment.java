/**
 * Wearable goods read from the equip tables by id; create returns null for a negative id.
 */
public final class Equipment extends Goods {
   private Equipment(int id) {
      super("equip", id);
   }

   public static Equipment create(int id) {
      return id < 0 ? null : new Equipment(id);
   }

   public short getAttribute(int field, int index) {
      return getData(field, index);
   }
}
