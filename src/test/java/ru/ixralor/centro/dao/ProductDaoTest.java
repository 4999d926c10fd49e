/*
 * Runs the product and deal DAOs against the app's real database under Robolectric, with every
 * table emptied before each test. Rows are built with the product helper and inserted through the
 * DAO's own methods. Query results are compared as sets of ids, so row order never matters. The
 * tests check three things: the wishlist and scan history stay independent, catalog queries page
 * and filter by price numerically, and a random deal comes only from stored ones.
 */
package ru.ixralor.centro.dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.utils.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductDaoTest {

    private DBHelper helper;
    private ProductDao dao;

    @Before
    public void setUp() throws Exception {
        // Every table is cleared before each test so rows left by an earlier test cannot change
        // the sizes and id sets asserted below.
        helper = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.clearAllTables(helper.getConnectionSource());
        dao = helper.getProductDao();
    }

    /**
     * Builds a product with title "p" plus its id and a price parsed from a decimal string, so a
     * price like "900.5" keeps its fraction exactly.
     */
    private static Product product(long id, long subcatalogId, String price) {
        Product p = new Product();
        p.setId(id);
        p.setTitle("p" + id);
        p.setSubcatalogId(subcatalogId);
        p.setPrice(new BigDecimal(price));
        return p;
    }

    /**
     * Collapses a result list to its ids, which makes the comparisons below independent of query
     * order.
     */
    private static Set<Long> ids(List<Product> products) {
        Set<Long> ids = new HashSet<Long>();
        for (Product p : products) {
            ids.add(p.getId());
        }
        return ids;
    }

    @Test
    public void wishlistAndScanHistoryKeepEachOther() throws Exception {
        Product kettle = product(1, 11, "990");
        kettle.setWished(true);
        // The same kettle object goes into both the wishlist and the scanned list, while the lamp
        // is only scanned, so each list's removal can be checked against the other.
        dao.insertIntoWishlist(kettle);
        kettle.setLastSeen(System.currentTimeMillis());
        dao.insertIntoScannedProducts(kettle);
        Product lamp = product(2, 11, "50");
        lamp.setLastSeen(System.currentTimeMillis());
        dao.insertIntoScannedProducts(lamp);

        assertEquals(ids(dao.queryForWishProducts()), new HashSet<Long>(java.util.Arrays.asList(1L)));
        assertEquals(2, dao.queryForScannedProducts().size());

        // removed from history, still wished; un-wished, still out of history
        dao.deleteFromHistory(kettle);
        // The history delete removed only the kettle's scan, leaving the lamp's.
        assertEquals(ids(dao.queryForScannedProducts()), new HashSet<Long>(java.util.Arrays.asList(2L)));
        assertEquals(1, dao.queryForWishProducts().size());
        kettle.setWished(false);
        // Inserting into the wishlist with wished set to false is how a product is taken off the
        // wishlist; the scan history still holds the lamp.
        dao.insertIntoWishlist(kettle);
        assertTrue(dao.queryForWishProducts().isEmpty());
        assertEquals(1, dao.queryForScannedProducts().size());

        // clearing a subcategory keeps what is scanned
        assertEquals(1, dao.clearProducts(11));
        assertEquals(ids(dao.queryForAll()), new HashSet<Long>(java.util.Arrays.asList(2L)));
    }

    @Test
    public void aCatalogPageAndItsPriceRange() throws Exception {
        ArrayList<Product> products = new ArrayList<Product>();
        for (int i = 1; i <= 25; i++) {
            // Products 1 to 22 go to subcatalog 11 and 23 to 25 to subcatalog 12, each priced
            // i*100 plus a half, so product 9 costs 900.5 and product 14 costs 1400.5.
            products.add(product(i, i <= 22 ? 11 : 12, i * 100 + ".5"));
        }
        dao.create(products);

        // With the last flag false the two price bounds of zero are ignored, and offset 0 with
        // limit 20 returns the first 20 of the 22 products in subcatalog 11.
        assertEquals(20, dao.queryForProductsByCatalog(11, 0, 20, 0, 0, false).size());
        List<Product> second = dao.queryForProductsByCatalog(11, 20, 20, 0, 0, false);
        // Offset 20 leaves only products 21 and 22; the call below passes the maximum price first,
        // then the minimum, with the flag turning the range on.
        assertEquals(2, second.size());
        // 900 .. 1500 takes 900.5 to 1400.5; a lexical comparison would not
        assertEquals(ids(dao.queryForProductsByCatalog(11, 0, 20, 1500, 900, true)),
                new HashSet<Long>(java.util.Arrays.asList(9L, 10L, 11L, 12L, 13L, 14L)));
    }

    @Test
    public void aRandomDealComesFromTheStoredOnes() throws Exception {
        DealsDao deals = helper.getDealsDAO();
        // With no deals stored, the random query returns null rather than throwing.
        assertNull(deals.queryForRandom());
        Deal deal = new Deal();
        deal.setId(3);
        deal.setTitle("Скидки");
        deal.setDescription("<p>-20%</p>");
        ArrayList<Deal> list = new ArrayList<Deal>();
        list.add(deal);
        // With one deal stored, the random pick must be that one, and its HTML description comes
        // back unchanged.
        deals.create(list);
        Deal random = deals.queryForRandom();
        assertNotNull(random);
        assertEquals("<p>-20%</p>", random.getDescription());
    }
}
