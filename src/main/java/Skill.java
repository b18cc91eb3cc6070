/**
 * A skill read from the skill tables by id: name, description, MP cost, power, and whether data
 * field 2 equals 1, marking a heal.
 */
public final class Skill {
   public short id;
   public String name;
   public String description;
   public int cost;
   public int power;
   public boolean heals;

   public Skill(short id) {
      this.id = id;
      String[][] texts = ((String[][][])Game.table("skill_name"))[id];
      name = texts[0][0];
      description = texts[1][0];
      short[][] data = ((short[][][])Game.table("skill_data"))[id];
      cost = data[0][0];
      power = data[1][0];
      heals = data[2][0] == 1;
   }
}
