package store;

/** Work on the database; runInTransaction hands it the SQLiteDatabase. */
public interface StoreFunction
{
    Object apply(Object s);
}
