/*
 * Robolectric tests that feed hand-written JSON strings to the app's response parsers and check
 * the CommandResult each one returns, both its data and its code. They pin down product parsing
 * with its price rounding, the codes and empty or null data given when "success" is false,
 * JSONException on a missing key, and how VK errors, likes and comments are read. Every test
 * builds its own parser. The only shared state is the preferences that GetCatalogsParser writes
 * through the Robolectric application context, and that the test then reads back through the same
 * context.
 */
package ru.ixralor.centro.parser;

import android.content.Context;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.data.Catalog;
import ru.ixralor.centro.data.City;
import ru.ixralor.centro.data.Comment;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Robolectric gives each test a fresh application, so preferences written in one test do not
     * carry over into another.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Here "products" is a single object, not an array, as GetProductParser expects. The other
     * test derives its input from this string with String.replace, so the substrings "10.121" and
     * ",\"recommendations\":[3,4]" must stay exactly as written.
     */
    private static final String PRODUCT = "{\"success\":true,\"data\":{\"catalog_id\":1,\"subcatalog_id\":11,"
            + "\"products\":{\"id\":7,\"title\":\"Чайник\",\"thumbnail\":\"t.png\",\"img\":[\"a.png\",\"b.png\"],"
            + "\"price\":10.121,\"currency\":\"RUR\",\"recommendations\":[3,4]}}}";

    @Test
    public void aProductIsReadAndItsPriceRoundedUp() throws Exception {
        Product product = new GetProductParser().parse(PRODUCT).getData();
        assertEquals(7L, product.getId());
        assertEquals(11L, product.getSubcatalogId());
        // 10.121 becomes 10.13, so the price is rounded up to two decimals; half-up rounding would
        // give 10.12.
        assertEquals(new BigDecimal("10.13"), product.getPrice());
        assertEquals(2, product.getImagesUrls().size());
        // The list holds Integer objects, so the expected value is boxed to make assertEquals
        // compare two Objects; index 1 is the 4 of [3,4].
        assertEquals(Integer.valueOf(4), product.getRecommendations().get(1));

        CommandResult<Product> missing = new GetProductParser().parse("{\"success\":false}");
        // For a single product, a failed response gives code 5 and null data, while the list
        // parsers below give code 0.
        assertEquals(5, missing.getCode());
        assertNull(missing.getData());
    }

    @Test
    public void pricesKeepTheirCentsAndRecommendationsMayBeLeftOut() throws Exception {
        // The first replace sets a price that already has two decimals, so rounding must leave it
        // unchanged; the second removes the recommendations key entirely.
        Product product = new GetProductParser().parse(PRODUCT.replace("10.121", "10.15")
                .replace(",\"recommendations\":[3,4]", "")).getData();
        assertEquals(new BigDecimal("10.15"), product.getPrice());
        // A missing recommendations key gives an empty list rather than null, both here and for
        // listed products.
        assertTrue(product.getRecommendations().isEmpty());
        String list = "{\"success\":true,\"data\":{\"catalog_id\":1,\"subcatalog_id\":11,\"products\":[{\"id\":7,"
                + "\"thumbnail\":\"t.png\",\"img\":[],\"price\":19.99,\"currency\":\"RUR\"}]}}";
        Product listed = new GetProductsByCatalogParser().parse(list).getData().get(0);
        assertEquals(new BigDecimal("19.99"), listed.getPrice());
        assertTrue(listed.getRecommendations().isEmpty());
    }

    @Test
    public void aFailedListIsEmptyAndAMissingKeyThrows() throws Exception {
        CommandResult<ArrayList<Product>> failed = new GetProductsByCatalogParser().parse("{\"success\":false}");
        // A failed list gives code 0 and an empty list, not null, so callers can iterate it
        // without a check.
        assertEquals(0, failed.getCode());
        assertTrue(failed.getData().isEmpty());
        // Even "{}", with no success key at all, gives an empty deal list rather than an
        // exception.
        assertEquals(0, new GetDealsParser().parse("{}").getData().size());
        // no city found: no data and still code 0
        CommandResult<City> noCity = new GetCityByLocationParser().parse("{\"success\":false}");
        assertEquals(0, noCity.getCode());
        assertNull(noCity.getData());
        try {
            // This deal item has no "img" key; the parser must throw JSONException rather than
            // skip the item, so fail runs only if nothing is thrown.
            new GetDealsParser().parse("{\"success\":true,\"data\":[{\"id\":1,\"title\":\"x\",\"description\":\"d\"}]}");
            fail("a deal without img");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void catalogsStoreThePriceRangeAndLinkTheirSubcategories() throws Exception {
        // maxPrice, minPrice and currency sit beside "data" at the top level, and the parser
        // stores them in preferences as a side effect of parsing.
        String json = "{\"success\":true,\"maxPrice\":5000,\"minPrice\":100,\"currency\":\"BYN\",\"data\":["
                + "{\"id\":2,\"title\":\"Дом\",\"subcategories\":[{\"id\":21,\"title\":\"Кухня\"}]},"
                + "{\"id\":1,\"title\":\"Мода\",\"subcategories\":[]}]}";
        ArrayList<Catalog> catalogs = new GetCatalogsParser(context).parse(json).getData();
        assertEquals(5000, SharedPreferencesUtil.getMaxPrice(context));
        assertEquals(100, SharedPreferencesUtil.getMinPrice(context));
        assertEquals("BYN", SharedPreferencesUtil.getCurrency(context));
        // The second catalog has both id 1 and index 1, so this check alone does not tell which of
        // the two its order comes from.
        assertEquals(1, catalogs.get(1).getOrder());
        // assertSame requires the subcategory's back-reference to be the very Catalog object in
        // the returned list, not an equal copy.
        assertSame(catalogs.get(0), catalogs.get(0).getSubcategories().get(0).getCatalog());
    }

    @Test
    public void vkErrorsAndLikes() throws Exception {
        // Both VK parsers turn error code 5 into VKAuthenticationException, so callers can react
        // to a lost login.
        String authError = "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed\"}}";
        try {
            new VKLikesParser().parse(authError);
            fail("error 5");
        } catch (VKAuthenticationException expected) {
        }
        try {
            new VKGetCommentsParser().parse(authError);
            fail("error 5");
        } catch (VKAuthenticationException expected) {
        }
        // Any other VK error code, here 9 and 6, does not throw; it comes back as result code 7.
        assertEquals(7, new VKLikesParser().parse("{\"error\":{\"error_code\":9}}").getCode());
        assertEquals(7, new VKGetCommentsParser().parse("{\"error\":{\"error_code\":6}}").getCode());
        assertEquals(Integer.valueOf(12), new VKLikesParser().parse("{\"response\":{\"likes\":12}}").getData());
        // "response" may be an object holding "likes" or a bare number, and both are returned as
        // the data.
        assertEquals(Integer.valueOf(1), new VKLikesParser().parse("{\"response\":1}").getData());
    }

    @Test
    public void commentsSkipTheCountAndUnwrapMentions() throws Exception {
        // The array starts with the number 2, a count rather than a comment. It is skipped and not
        // used as a limit, since four comments follow and all four are returned.
        String json = "{\"response\":[2,"
                + "{\"cid\":5,\"from_id\":42,\"date\":100,\"message\":\"[id1|Анна] привет\",\"likes\":{\"count\":3}},"
                + "{\"cid\":6,\"from_id\":43,\"date\":200,\"message\":\"ок\",\"likes\":{\"count\":0}},"
                + "{\"cid\":7,\"from_id\":43,\"date\":300,\"message\":\"да, [id1|Анна]!\",\"likes\":{\"count\":0}},"
                + "{\"cid\":8,\"from_id\":43,\"date\":400,\"message\":\"1 | 2\",\"likes\":{\"count\":0}}]}";
        ArrayList<Comment> comments = new VKGetCommentsParser().parse(json).getData();
        assertEquals(4, comments.size());
        // A "[id…|name]" mention is replaced by its name wherever it occurs in the message.
        assertEquals("да, Анна!", comments.get(2).getContent());
        // A bare "|" outside brackets is not taken for a mention and stays as it is.
        assertEquals("1 | 2", comments.get(3).getContent());
        assertEquals("Анна привет", comments.get(0).getContent());
        // The like count is read from likes.count and the author id from from_id.
        assertEquals(3, comments.get(0).getLikesCount());
        assertEquals(42L, comments.get(0).getAuthor().getId());
    }
}
