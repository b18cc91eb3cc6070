/*
 * A party member or enemy whose stats come from per-level values plus the bonuses of up to two
 * worn pieces, one per slot. setLevel rebuilds the base values and reapplies the pieces through
 * apply, which also caps HP and MP; gainExp drives setLevel and skill learning. save and load
 * handle the same fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// stats: [0] attack, [1] speed, [2]/[3] max HP/HP, [4]/[5] max MP/MP, [6] defence, [7] money an
// enemy leaves, [8] level, [9] role index, [10]/[11] experience / experience for the next level
public class Role extends Actor {
   public byte position;
   private Skill attack;
   private Vector skills = new Vector();
   /**
    * Indexed by slot, field 7 of a piece: 0 weapon, 1 armour.
    */
   private Equipment[] equipped = new Equipment[2];

   public void setLevel(int level) {
      int role = stats[9];
      stats[8] = level;
      // Level values replace these stats outright, so the worn pieces' bonuses are added back
      // below; current HP and MP are only capped, never raised.
      stats[2] = GameData.getLevelProperty(role, level, 0);
      stats[4] = GameData.getLevelProperty(role, level, 1);
      stats[0] = GameData.getLevelProperty(role, level, 2);
      stats[6] = GameData.getLevelProperty(role, level, 3);
      stats[1] = GameData.getLevelProperty(role, level, 4);
      stats[11] = GameData.getLevelProperty(role, level, 5);

      for(int slot = 0; slot < equipped.length; ++slot) {
         if (equipped[slot] != null) {
            apply(equipped[slot], 1);
         }
      }

      apply(null, 0);
   }

   // adds or takes off a piece's bonuses (none for null), keeping HP and MP within their maximum
   private void apply(Equipment piece, int sign) {
      if (piece != null) {
         stats[0] += sign * piece.getData(0, 0);
         stats[6] += sign * piece.getData(1, 0);
         stats[2] += sign * piece.getData(2, 0);
         stats[4] += sign * piece.getData(3, 0);
         stats[1] += sign * piece.getData(4, 0);
      }

      // Example: removing a piece giving max HP 20 from max 120 with 115 HP leaves max 100 and HP
      // 100.
      stats[3] = Math.min(stats[3], stats[2]);
      stats[5] = Math.min(stats[5], stats[4]);
   }

   public void setAttack(Skill skill) {
      attack = skill;
   }

   public void learnSkill(Skill skill) {
      if (skill == null) {
         // Null clears every skill; an id already known is ignored.
         skills.removeAllElements();
         return;
      }

      for(int i = 0; i < skills.size(); ++i) {
         if (((Skill)skills.elementAt(i)).id == skill.id) {
            return;
         }
      }

      skills.addElement(skill);
   }

   public Skill[] getSkills() {
      Skill[] result = new Skill[skills.size()];
      skills.copyInto(result);
      return result;
   }

   public boolean canCast(Skill skill) {
      return stats[5] >= skill.cost;
   }

   public int damageTo(Role target, Skill skill) {
      // A null skill uses the role's own attack skill, so setAttack must come first. Example:
      // attack 30, power 0, target defence 2 gives 28; any result below 1 becomes 1.
      return Math.max(1, getAttack() + (skill == null ? attack : skill).power - target.getDefense());
   }

   public void equip(Equipment piece) {
      if (piece != null) {
         byte slot = (byte)piece.getData(7, 0);
         // The old piece in that slot goes back to stock first; a fresh copy with the given id is
         // worn, not the passed object.
         unequip(slot);
         equipped[slot] = Equipment.create(piece.id);
         apply(equipped[slot], 1);
      }
   }

   public void unequip(byte slot) {
      if (equipped[slot] != null) {
         apply(equipped[slot], -1);
         GameData.addEquipment(equipped[slot]);
         equipped[slot] = null;
      }
   }

   public Equipment getEquipped(byte slot) {
      return equipped[slot];
   }

   // field 6 of a piece holds one bit per role that may wear it
   public boolean canEquip(Equipment piece) {
      // Example: a field 6 of 3 lets roles 0 and 1 wear the piece but not role 2.
      return (piece.getData(6, 0) >> stats[9] & 1) != 0;
   }

   public void useItem(Item item) {
      // Each restore is capped at its maximum, and one of the item leaves stock.
      stats[3] = Math.min(stats[2], stats[3] + item.getData(0, 0));
      stats[5] = Math.min(stats[4], stats[5] + item.getData(1, 0));
      GameData.removeItem(item.id, 1);
   }

   public int getAttack() {
      return stats[0];
   }

   public int getDefense() {
      return stats[6];
   }

   public Animation getAnimation() {
      if (animation == null) {
         animation = new Animation(GameData.roleProperties[stats[9]][0][0]);
      }

      return animation;
   }

   // adds experience; each level reached raises the stats and learns that level's skills
   public int gainExp(int exp) {
      int levels = 0;
      stats[10] += exp;

      // A need of zero or less ends the loop. Example: 20 exp with need 30, gaining 50: 70 becomes
      // 40 at the next level; if that level needs 120 the loop stops and 1 is returned.
      while(stats[11] > 0 && stats[10] >= stats[11]) {
         stats[10] -= stats[11];
         setLevel(stats[8] + 1);
         short[] learned = GameData.getLevelUpData(stats[9], stats[8]);
         for(int i = 0; i < learned.length; ++i) {
            learnSkill(new Skill(learned[i]));
         }

         ++levels;
      }

      return levels;
   }

   public void save(DataOutputStream out) throws IOException {
      for(int i = 0; i < stats.length; ++i) {
         // Saved stats already hold the equipment bonuses, so load fills the slots without calling
         // apply.
         out.writeInt(stats[i]);
      }

      out.writeShort(attack.id);
      out.writeShort(skills.size());
      for(int i = 0; i < skills.size(); ++i) {
         out.writeShort(((Skill)skills.elementAt(i)).id);
      }

      for(int slot = 0; slot < equipped.length; ++slot) {
         out.writeShort(equipped[slot] == null ? -1 : equipped[slot].id);
      }
   }

   public void load(DataInputStream in) throws IOException {
      attributes = new short[16];
      stats = new int[12];
      for(int i = 0; i < stats.length; ++i) {
         stats[i] = in.readInt();
      }

      attack = new Skill(in.readShort());
      for(int i = in.readShort(); i > 0; --i) {
         skills.addElement(new Skill(in.readShort()));
      }

      for(int slot = 0; slot < equipped.length; ++slot) {
         // A saved -1 gives an empty slot through Equipment.create.
         equipped[slot] = Equipment.create(in.readShort());
      }
   }
}
