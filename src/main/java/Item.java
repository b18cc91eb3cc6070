/**
 * Consumable goods read from the item tables by id; negative ids give null.
 */
public final class Item extends Goods {
   private Item(int id) {
      super("item", id);
   }

   public static Item create(int id) {
      return id < 0 ? null : new Item(id);
   }
}
