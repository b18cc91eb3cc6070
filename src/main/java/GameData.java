/*
 * Holds the party's lasting state: three role slots, a parked copy of each role taken out of the
 * party, item and equipment inventories, money, and the role and shop tables read from data files.
 * Roles are keyed by actor attribute 16. activateRole builds a role from the role table or brings
 * back its parked copy, and deactivateRole parks it. loadRoleData must run before roles are
 * activated or shops queried, because both read its tables. save and load handle the same fixed
 * sequence of fields, so their orders must stay matched.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class GameData {
   /**
    * Party members indexed by role number; a null slot means that role is not in the party.
    */
   private static Role[] activeRoles = new Role[3];
   /**
    * Roles taken out of the party, kept so that re-activation restores their stats instead of
    * building fresh ones.
    */
   private static Role[] cachedRoles = new Role[3];
   /**
    * Running total kept by addMoney; getMoney reads Game.vars[92], which addMoney keeps in step
    * with this field.
    */
   private static int money = 200;
   private static Vector items = new Vector();
   private static Vector equipments = new Vector();
   public static short[][][] roleProperties;
   private static short[][][][] roleLevelUps;
   private static short[][][] shopData;
   private static String[][][] shopNames;
   private static int saveCounter = 0;

   private GameData() {
   }

   /**
    * Empties both inventories and both role tables, then sets the money field to 500;
    * Game.vars[92] is not written here.
    */
   public static void clear() {
      items.removeAllElements();
      equipments.removeAllElements();
      int index = 0;

      while(true) {
         if (index >= activeRoles.length) {
            money = 500;
            return;
         }

         activeRoles[index] = null;
         cachedRoles[index] = null;
         ++index;
      }
   }

   /**
    * Does nothing for a null actor or a role that is already active. A parked role is moved back
    * as it is. Otherwise a new role is built from roleProperties for that role: row 7 gives the
    * starting level, row 5 the attack skill, row 6 the skill ids (negative ids skipped) and row 8
    * the equipment ids.
    */
   public static void activateRole(RoleActor actor) {
      if (actor != null) {
         short roleIndex;
         if (activeRoles[roleIndex = actor.attributes[16]] == null) {
            if (cachedRoles[roleIndex] != null) {
               activeRoles[roleIndex] = cachedRoles[roleIndex];
               cachedRoles[roleIndex] = null;
            } else {
               Role role = new Role();
               role.attributes = new short[16];
               role.stats = new int[12];
               role.stats[9] = roleIndex;
               role.setLevel(roleProperties[roleIndex][7][0]);
               role.setAttack(new Skill(roleProperties[roleIndex][5][0]));
               role.learnSkill(null);

               int i;
               for(i = 0; i < roleProperties[roleIndex][6].length; ++i) {
                  if (roleProperties[roleIndex][6][i] >= 0) {
                     role.learnSkill(new Skill(roleProperties[roleIndex][6][i]));
                  }
               }

               for(i = 0; i < roleProperties[roleIndex][8].length; ++i) {
                  role.equip(Equipment.create(roleProperties[roleIndex][8][i]));
               }

               // Copies stats[2] into stats[3] and stats[4] into stats[5], as restoreRoleStats
               // does, so a new role starts with both pairs equal.
               role.stats[3] = role.stats[2];
               role.stats[5] = role.stats[4];
               activeRoles[roleIndex] = role;
            }
         }
      }
   }

   /**
    * Moves an active role to the parked table so activateRole can bring it back unchanged; an
    * empty slot leaves both tables as they are.
    */
   public static void deactivateRole(RoleActor actor) {
      if (actor != null) {
         short roleIndex;
         if (activeRoles[roleIndex = actor.attributes[16]] != null) {
            cachedRoles[roleIndex] = activeRoles[roleIndex];
            activeRoles[roleIndex] = null;
         }
      }
   }

   /**
    * Reads the first value of one property from a role slot's level-up table; those tables come
    * from loadRoleData.
    */
   public static short getLevelProperty(int role, int level, int property) {
      return roleLevelUps[role][level][property][0];
   }

   /**
    * Returns the whole of row 6 for the level, whereas getLevelProperty takes only a first value.
    */
   public static short[] getLevelUpData(int role, int level) {
      return roleLevelUps[role][level][6];
   }

   public static Role getRole(int index) {
      // An index out of range returns null, the same as an empty slot.
      return index < 0 || index >= activeRoles.length ? null : activeRoles[index];
   }

   /**
    * Packs the non-null slots in slot order. With slots A, null, C the result is [A, C], so result
    * indexes are not role numbers.
    */
   public static Role[] getActiveRoles() {
      Vector found = new Vector();

      for(int i = 0; i < activeRoles.length; ++i) {
         Role role;
         if ((role = activeRoles[i]) != null) {
            found.addElement(role);
         }
      }

      Role[] result = new Role[found.size()];
      int index = 0;
      Enumeration elements = found.elements();

      while(elements.hasMoreElements()) {
         result[index] = (Role)elements.nextElement();
         ++index;
      }

      return result;
   }

   /**
    * The two flags independently choose which stat pair is refilled: stats[3] from stats[2],
    * stats[5] from stats[4].
    */
   public static void restoreRoleStats(boolean restoreFirst, boolean restoreSecond) {
      for(int i = 0; i < activeRoles.length; ++i) {
         Actor actor;
         if ((actor = activeRoles[i]) != null) {
            if (restoreFirst) {
               actor.stats[3] = actor.stats[2];
            }

            if (restoreSecond) {
               actor.stats[5] = actor.stats[4];
            }
         }
      }

   }

   public static int getMoney() {
      return Game.vars[92];
   }

   /**
    * A negative amount spends money, and the total is clamped at 0, so spending 300 from 200
    * leaves 0. The cast to short keeps only the low 16 bits of the total in Game.vars[92].
    */
   public static void addMoney(int amount) {
      if ((money += amount) < 0) {
         money = 0;
      }

      Game.vars[92] = (short)money;
   }

   /**
    * Items stack by id. A match raises the existing count by one and drops the passed object, so
    * the passed item's own count is not added. Only an unmatched item is stored, with its count as
    * given.
    */
   public static void addItem(Item item) {
      if (item != null) {
         boolean merged = false;
         Enumeration elements = items.elements();

         while(elements.hasMoreElements()) {
            Item existing = (Item)elements.nextElement();
            if (existing.id == item.id) {
               ++existing.count;
               merged = true;
               break;
            }
         }

         if (!merged) {
            items.addElement(item);
         }

      }
   }

   /**
    * Takes amount units from entries with this id. An entry holding no more than what is left is
    * removed and the rest carries on; a larger entry is reduced. Example: entry count 3 and amount
    * 5 remove the entry and leave 2 for later entries; if none remain, the method returns with
    * nothing more removed.
    */
   public static void removeItem(int id, int amount) {
      Enumeration elements = items.elements();

      while(true) {
         while(elements.hasMoreElements()) {
            Item item = (Item)elements.nextElement();
            if (item.id == id) {
               if (item.count <= amount) {
                  amount -= item.count;
                  items.removeElement(item);
               } else {
                  item.count -= amount;
                  amount = 0;
               }

               if (amount <= 0) {
                  return;
               }
            }
         }

         return;
      }
   }

   /**
    * Returns a new array that holds the stored Item objects themselves, so changing one changes
    * the inventory.
    */
   public static Item[] getItems() {
      Item[] result = new Item[items.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (Item)items.elementAt(i);
      }

      return result;
   }

   /**
    * Stacks by id the same way addItem does, adding one to a matching stack.
    */
   public static void addEquipment(Equipment equipment) {
      if (equipment != null) {
         boolean merged = false;
         Enumeration elements = equipments.elements();

         while(elements.hasMoreElements()) {
            Equipment existing = (Equipment)elements.nextElement();
            if (existing.id == equipment.id) {
               ++existing.count;
               merged = true;
               break;
            }
         }

         if (!merged) {
            equipments.addElement(equipment);
         }

      }
   }

   /**
    * Removes across matching stacks the same way removeItem does.
    */
   public static void removeEquipment(int id, int amount) {
      Enumeration elements = equipments.elements();

      while(true) {
         while(elements.hasMoreElements()) {
            Equipment equipment = (Equipment)elements.nextElement();
            if (equipment.id == id) {
               if (equipment.count <= amount) {
                  amount -= equipment.count;
                  equipments.removeElement(equipment);
               } else {
                  equipment.count -= amount;
                  amount = 0;
               }

               if (amount <= 0) {
                  return;
               }
            }
         }

         return;
      }
   }

   public static Equipment[] getEquipments() {
      Equipment[] result = new Equipment[equipments.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (Equipment)equipments.elementAt(i);
      }

      return result;
   }

   /**
    * Uses the equipment's data field 7, first value, as the type code to match.
    */
   public static Equipment[] findEquipmentsByType(byte type) {
      Vector found = new Vector();
      Enumeration elements = equipments.elements();

      while(elements.hasMoreElements()) {
         Equipment equipment = (Equipment)elements.nextElement();
         if (equipment.getData(7, 0) == type) {
            found.addElement(equipment);
         }
      }

      Equipment[] result = new Equipment[found.size()];
      int index = 0;
      Enumeration foundElements = found.elements();

      while(foundElements.hasMoreElements()) {
         result[index] = (Equipment)foundElements.nextElement();
         ++index;
      }

      return result;
   }

   /**
    * Adds up the counts of every entry with this id and returns 0 when none has it.
    */
   public static int countItem(int id) {
      int total = 0;
      Enumeration elements = items.elements();

      while(elements.hasMoreElements()) {
         Item item = (Item)elements.nextElement();
         if (item.id == id) {
            total += item.count;
         }
      }

      return total;
   }

   public static int countEquipment(int id) {
      int total = 0;
      Enumeration elements = equipments.elements();

      while(elements.hasMoreElements()) {
         Equipment equipment = (Equipment)elements.nextElement();
         if (equipment.id == id) {
            total += equipment.count;
         }
      }

      return total;
   }

   /**
    * Reads the role resource into the property table and into one level-up table per role slot,
    * three in all to match the role arrays. Then it reads the shop resource into goods and names.
    * An exception is printed and stops the remaining assignments, so later tables keep their
    * previous values.
    */
   public static void loadRoleData() {
      try {
         DataInputStream roleStream = Game.openData("role");
         DataSet roleData = DataReader.read(roleStream);
         roleProperties = (short[][][])roleData.get("role_property").getValue();
         roleLevelUps = new short[3][][][];
         roleLevelUps[0] = (short[][][])roleData.get("role_levelup_0").getValue();
         roleLevelUps[1] = (short[][][])roleData.get("role_levelup_1").getValue();
         roleLevelUps[2] = (short[][][])roleData.get("role_levelup_2").getValue();
         roleStream.close();
         DataInputStream shopStream = Game.openData("shop");
         DataSet shopSet;
         shopData = (short[][][])(shopSet = DataReader.read(shopStream)).get("shop_data").getValue();
         shopNames = (String[][][])shopSet.get("shop_name").getValue();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Row 0 of the shop holds item ids and row 1 equipment ids, and negative ids are skipped. Items
    * come before equipment in the result, each a new object from its create method.
    */
   public static Goods[] getShopGoods(byte shop) {
      Vector found = new Vector();
      short[] itemIds = shopData[shop][0];
      short[] equipmentIds = shopData[shop][1];

      int i;
      for(i = 0; i < itemIds.length; ++i) {
         if (itemIds[i] >= 0) {
            found.addElement(Item.create(itemIds[i]));
         }
      }

      for(i = 0; i < equipmentIds.length; ++i) {
         if (equipmentIds[i] >= 0) {
            found.addElement(Equipment.create(equipmentIds[i]));
         }
      }

      Goods[] result = new Goods[found.size()];
      int index = 0;
      Enumeration elements = found.elements();

      while(elements.hasMoreElements()) {
         result[index] = (Goods)elements.nextElement();
         ++index;
      }

      return result;
   }

   public static String getShopName(byte shop) {
      return shopNames[shop][0][0];
   }

   /**
    * Layout: one flag per active slot, followed by the role when the flag is set, then the same
    * for parked slots. Next come the item count and id/count short pairs, equipment the same way,
    * and finally money and saveCounter as ints. load reads this exact order.
    */
   public static void save(DataOutputStream out) throws IOException {
      int i;
      Role role;
      for(i = 0; i < activeRoles.length; ++i) {
         if ((role = activeRoles[i]) != null) {
            out.writeBoolean(true);
            role.save(out);
         } else {
            out.writeBoolean(false);
         }
      }

      for(i = 0; i < cachedRoles.length; ++i) {
         if ((role = cachedRoles[i]) != null) {
            out.writeBoolean(true);
            role.save(out);
         } else {
            out.writeBoolean(false);
         }
      }

      out.writeInt(items.size());
      Enumeration itemElements = items.elements();
      while(itemElements.hasMoreElements()) {
         Item item = (Item)itemElements.nextElement();
         out.writeShort(item.id);
         out.writeShort(item.count);
      }

      out.writeInt(equipments.size());
      Enumeration equipmentElements = equipments.elements();
      while(equipmentElements.hasMoreElements()) {
         Equipment equipment = (Equipment)equipmentElements.nextElement();
         out.writeShort(equipment.id);
         out.writeShort(equipment.count);
      }

      out.writeInt(money);
      out.writeInt(saveCounter);
   }

   /**
    * Reads the layout that save writes. The inventories are cleared first and rebuilt from ids
    * through the create methods, with the saved counts set afterwards.
    */
   public static void load(DataInputStream in) throws IOException {
      int i;
      Role role;
      for(i = 0; i < activeRoles.length; ++i) {
         if (in.readBoolean()) {
            role = new Role();
            role.load(in);
            activeRoles[i] = role;
         } else {
            activeRoles[i] = null;
         }
      }

      for(i = 0; i < cachedRoles.length; ++i) {
         if (in.readBoolean()) {
            role = new Role();
            role.load(in);
            cachedRoles[i] = role;
         } else {
            cachedRoles[i] = null;
         }
      }

      items.removeAllElements();
      int remaining = in.readInt();

      short id;
      // When the item loop runs out it moves into the equipment section, and that loop returns
      // after reading money and saveCounter.
      while(true) {
         if (remaining <= 0) {
            equipments.removeAllElements();
            remaining = in.readInt();

            while(true) {
               if (remaining <= 0) {
                  money = in.readInt();
                  saveCounter = in.readInt();
                  return;
               }

               id = in.readShort();
               short equipmentCount = in.readShort();
               Equipment equipment;
               (equipment = Equipment.create(id)).count = equipmentCount;
               equipments.addElement(equipment);
               --remaining;
            }
         }

         id = in.readShort();
         short itemCount = in.readShort();
         Item item;
         (item = Item.create(id)).count = itemCount;
         items.addElement(item);
         --remaining;
      }
   }

   public static int getExp() {
      return Game.vars[86];
   }
}
