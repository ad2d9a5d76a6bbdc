package luwa.marlin.ship_library.model.value;

/**
 * Ein Messwert oder abgeleiteter Wert, der auch eine Lücke sein kann.
 */
public interface Value {

    /**
     * Liefert true, wenn kein verwertbarer Wert vorliegt.
     */
    boolean istLücke();

    /**
     * Liefert den Wert; bei einer Lücke wird {@link luwa.marlin.ship_library.util.UnzureichendeDatenlage} geworfen.
     */
    double wert();
}
