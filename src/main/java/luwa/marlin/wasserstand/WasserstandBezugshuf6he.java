package luwa.marlin.wasserstand;

/**
 * Wasserstandmesswerte können wahlweise in cm über dem zuletzt für die Messung gültigen Pegelnullpunkt oder in m über NHN
 * im Höhensystem HS170 (DHHN2016) angegeben werden.
 */
public enum WasserstandBezugshuf6he {
    CentimeterÜberAktuellemPegelnullpunkt,
    MeterÜberNHNnachHS170
    ;

    /**
     * true selects metres above NHN in HS170; false selects cm above the current gauge zero point.
     */
    public static WasserstandBezugshuf6he NHNIfTrue(boolean nhn) {
        if (nhn) {
            return MeterÜberNHNnachHS170;
        } else {
            return CentimeterÜberAktuellemPegelnullpunkt;
        }
    }

    /**
     * Short unit: "cm" or "m". A null argument throws NullPointerException from the switch.
     */
    public static String einheitKurz(WasserstandBezugshuf6he wasserstandBezugshöhe) {
        return switch (wasserstandBezugshöhe) {
            case CentimeterÜberAktuellemPegelnullpunkt -> "cm";
            case MeterÜberNHNnachHS170 -> "m";
            default -> throw new IllegalArgumentException(wasserstandBezugshöhe.toString());
        };
    }

    /**
     * Long unit: "cm" or "NHN+m (HS170)". A null argument throws NullPointerException from the
     * switch.
     */
    public static String einheitLang(WasserstandBezugshuf6he wasserstandBezugshöhe) {
        return switch (wasserstandBezugshöhe) {
            case CentimeterÜberAktuellemPegelnullpunkt -> "cm";
            case MeterÜberNHNnachHS170 -> "NHN+m (HS170)";
            default -> throw new IllegalArgumentException(wasserstandBezugshöhe.toString());
        };
    }
}
