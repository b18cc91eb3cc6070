/*
 * Checks that loadRoleData reads the role properties, the per-level data and the shop tables, and
 * that a shop's goods are built as Item or Equipment objects with their names and prices.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataTablesTest {
   @Test
   public void roleAndShopTablesReadThroughLoadRoleData() throws Exception {
      Play.start();
      GameData.loadRoleData();
      assertEquals(3, GameData.roleProperties.length);
      assertEquals(7, GameData.roleProperties[0][0][0]);
      assertEquals(30, GameData.getLevelProperty(0, 1, 5));
      assertEquals(4, GameData.getLevelUpData(0, 2)[0]);
      // A level with no level-up data gives an empty array, not null.
      assertEquals(0, GameData.getLevelUpData(0, 1).length);
      assertEquals("杂货铺", GameData.getShopName((byte)0));
      Goods[] goods = GameData.getShopGoods((byte)0);
      assertEquals(6, goods.length);
      assertTrue(goods[0] instanceof Item);
      assertEquals("金创药", goods[0].getName());
      assertTrue(goods[5] instanceof Equipment);
      assertEquals(300, goods[5].getPrice());
   }
}
