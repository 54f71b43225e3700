/*
 * A coarse classification of types, with helpers that group the constants into integer-like,
 * numeric and collection kinds.
 */
package apex.jorje.semantic.symbol;

public enum BasicType {
    INTEGER,
    LONG,
    DOUBLE,
    DECIMAL,
    BOOLEAN,
    STRING,

    VOID,
    USER_DEFINED,
    EXCEPTION,
    LIST,
    SET,
    MAP,

    // Date 'like' types
    TIME,
    DATE,
    DATETIME,

    // Special native types
    OBJECT,
    APEX_OBJECT,
    ID,
    NULL,
    ANNOTATION,
    TYPE;

    public boolean isIntegerOrLong() {
        return this == INTEGER || this == LONG;
    }

    /**
     * True for the four numeric kinds only; ID and the date-like kinds are not numbers.
     */
    public boolean isNumber() {
        return (this == INTEGER ||
                this == LONG ||
                this == DOUBLE ||
                this == DECIMAL);
    }

    /**
     * MAP is not counted here; only SET and LIST are.
     */
    public boolean isCollection() {
        return this == SET || this == LIST;
    }
}
