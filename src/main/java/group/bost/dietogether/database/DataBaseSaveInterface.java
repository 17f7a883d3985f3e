/*
 * Contract for storing a named setting as text or as an integer.
 */
package group.bost.dietogether.database;

public interface DataBaseSaveInterface {

    void setKey(String name, String value);
    void setKey(String name, int value);
}
