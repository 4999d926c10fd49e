/*
 * Maps one product table row for OrmLite and carries it between screens as a Serializable object.
 * Plain fields map to plain columns. The two lists are stored as serialized blobs. The price goes
 * through the nested PricePersister, which turns a BigDecimal into a DOUBLE on write and back into
 * a BigDecimal on read. Identity rests on the id alone, so a server copy and a stored copy with
 * different fields are equal and hash alike. The selected flag has no column, so every object read
 * from the database starts with it false.
 */
package ru.ixralor.centro.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A product row keeps the server id. The same table holds the wishlist (is_wished) and the scan
 * history (last_seen, epoch milliseconds; 0 = never scanned, -1 = removed from history).
 */
@DatabaseTable
public class Product implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = "id")
    private long id;

    @DatabaseField(columnName = "catalog_id")
    private long catalogId;

    @DatabaseField(columnName = "subcatalog_id")
    private long subcatalogId;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "thumbnail_url")
    private String thumbnailUrl;

    /**
     * DataType.SERIALIZABLE writes the whole list as one Java-serialized byte blob, so its
     * elements cannot be filtered in SQL; the initialiser gives a freshly constructed product an
     * empty list rather than null.
     */
    @DatabaseField(columnName = "images_urls", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> imagesUrls = new ArrayList<String>();

    /**
     * Stored as a SQL number (see PricePersister), so the price filter compares numbers.
     */
    @DatabaseField(columnName = "price", persisterClass = PricePersister.class)
    private BigDecimal price;

    @DatabaseField(columnName = "currency")
    private String currency;

    /**
     * Stored the same way as imagesUrls, as one serialized blob.
     */
    @DatabaseField(columnName = "recommendations", dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> recommendations = new ArrayList<Integer>();

    @DatabaseField(columnName = "is_wished")
    private boolean wished;

    @DatabaseField(columnName = "last_seen")
    private long lastSeen;

    /**
     * Selection in the notes grid; never stored.
     */
    private boolean selected;

    public Product() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(long catalogId) {
        this.catalogId = catalogId;
    }

    public long getSubcatalogId() {
        return subcatalogId;
    }

    public void setSubcatalogId(long subcatalogId) {
        this.subcatalogId = subcatalogId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public ArrayList<String> getImagesUrls() {
        return imagesUrls;
    }

    public void setImagesUrls(ArrayList<String> imagesUrls) {
        this.imagesUrls = imagesUrls;
    }

    /**
     * Checks for null as well, because setImagesUrls accepts null and replaces the initial empty
     * list.
     */
    public boolean haveImages() {
        return imagesUrls != null && !imagesUrls.isEmpty();
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * "1999 RUR": the price without trailing zeros, a space and the currency.
     */
    public String getPriceAndCurrency() {
        // Trace: a stored 1999.00 comes back as BigDecimal 1999.0, stripTrailingZeros gives 1999,
        // and with currency RUR the result is "1999 RUR". toPlainString matters for 2000, which
        // stripping turns into 2E+3 and which it prints as 2000. Requires a non-null price.
        return price.stripTrailingZeros().toPlainString() + " " + currency;
    }

    public ArrayList<Integer> getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(ArrayList<Integer> recommendations) {
        this.recommendations = recommendations;
    }

    public boolean isWished() {
        return wished;
    }

    public void setWished(boolean wished) {
        this.wished = wished;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Copies from the server and from the database are the same product when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Product)) {
            return false;
        }
        // Compares ids only, so a wished and an unwished copy of one product are equal.
        return id == ((Product) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does; e.g. id 4294967301
        // (2^32 + 5) gives 5 ^ 1 = 4. Equal ids always give equal hashes, which keeps it
        // consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * OrmLite for Android can neither bind nor read a BigDecimal column, so the price goes to the
     * database as a DOUBLE and comes back as a BigDecimal.
     */
    public static class PricePersister extends BaseDataType {

        /**
         * OrmLite obtains a persister named by persisterClass through its static getSingleton
         * method, so this one instance serves every product.
         */
        private static final PricePersister singleton = new PricePersister();

        public static PricePersister getSingleton() {
            return singleton;
        }

        private PricePersister() {
            // Declares the column type DOUBLE and that this persister handles BigDecimal fields.
            super(SqlType.DOUBLE, new Class<?>[] { BigDecimal.class });
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // Turns a defaultValue from a DatabaseField annotation into the same Double that
            // javaToSqlArg would produce.
            return Double.parseDouble(defaultStr);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            // Reads the column as a double, boxed, which sqlArgToJava then turns into a
            // BigDecimal.
            return results.getDouble(columnPos);
        }

        @Override
        public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
            // BigDecimal.valueOf goes through Double.toString, so a stored 19.99 comes back as
            // 19.99 rather than the long binary expansion that new BigDecimal(double) would give.
            return BigDecimal.valueOf((Double) sqlArg);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            // Digits beyond double precision are lost here, so a price read back can differ from
            // the one written in its last places.
            return ((BigDecimal) javaObject).doubleValue();
        }

        @Override
        public boolean isEscapedValue() {
            // The value is written into SQL text unquoted, as a number.
            return false;
        }
    }
}
