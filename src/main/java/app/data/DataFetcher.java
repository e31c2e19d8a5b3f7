/*
 * Declares a holder that gives out loaded data together with its size in bytes and its class, and
 * frees its resources on cleanup.
 */
package app.data;

/**
 * Holds a piece of loaded data of type T.
 */
public interface DataFetcher<T> {

    /**
     * Releases whatever the fetcher holds (streams, handles).
     */
    void cleanup();

    T get();

    /**
     * Size of the data in bytes.
     */
    int getSize();

    Class<T> getResourceClass();
}
