// data fields: 0 attack or HP restored, 1 defence or MP restored, 2 max HP, 3 max MP, 4 speed,
// 5 price, 6 the roles that may wear it (one bit each), 7 slot (0 weapon, 1 armour)
public class Goods {
   public int id;
   public int count = 1;
   public String name;
   public String description;
   private short[][] data;

   protected Goods(String table, int id) {
      this.id = id;
      String[][] texts = ((String[][][])Game.table(new StringBuffer().append(table).append("_name").toString()))[id];
      name = texts[0][0];
      description = texts[1][0];
      data = ((short[][][])Game.table(new StringBuffer().append(table).append("_data").toString()))[id];
   }

   public int getId() {
      return id;
   }

   public String getName() {
      return name;
   }

   public String getDescription() {
      return description;
   }

   public int getPrice() {
      return data[5][0];
   }

   public short getData(int field, int index) {
      return data[field][index];
   }
}
