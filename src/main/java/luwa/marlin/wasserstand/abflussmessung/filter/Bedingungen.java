/*
 * Decides whether a measurement passes a filter by testing whether its qualität id and its
 * prüfstatus id are in two id sets, then combining the two results with a Verknufcpfung.
 */
package luwa.marlin.wasserstand.abflussmessung.filter;

import java.util.Set;

import luwa.marlin.wasserstand.abflussmessung.Abflussmessung;

public class Bedingungen {

    private final Set<Integer> prüfstatusIds;
    private final Verknufcpfung verknüpfung;
    private final Set<Integer> qualitätIds;

    public Bedingungen(Set<Integer> qualitätIds, Verknufcpfung verknüpfung, Set<Integer> prüfstatusIds) {
        this.qualitätIds = qualitätIds;
        this.verknüpfung = verknüpfung;
        this.prüfstatusIds = prüfstatusIds;
    }


    public Set<Integer> qualitätIds() {
        return qualitätIds;
    }


    public Verknufcpfung verknüpfung() {
        return verknüpfung;
    }


    public Set<Integer> prüfstatusIds() {
        return prüfstatusIds;
    }


    /**
     * Example: with qualitätIds {1,2} and prüfstatusIds {5}, a measurement with qualität 2 and
     * prüfstatus 7 gives true and false, so UND yields false and ODER yields true; an empty set
     * makes its side always false.
     */
    public boolean sindErfülltFür(Abflussmessung abflussmessung) {
        return verknüpfung.zwischen(
                qualitätIds.contains(abflussmessung.qualität().id()),
                prüfstatusIds.contains(abflussmessung.prüfstatus().id())
        );
    }


}
