/*
 * Renders an HTML summary of how complete the stored data of one station is for one parameter.
 * writeTo loads the station, the overall data range and the list of missing timestamps from the
 * repository. intervalsIn then folds those timestamps into gap intervals, using minutesAt to find
 * the time raster that applies at each timestamp. The page lists the build and removal dates, the
 * first and last data day, and one line per gap interval.
 */
package luwa.marlin.ship_library.view.html;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import luwa.marlin.ship_library.model.Aufluf6sungsZeitbereich;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.web.OutputView;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class Datenbestandsstatistik implements OutputView {
    private final long messstellenNummer;
    private final Parameter parameter;
    private final DatenRepository datenRepository;

    public Datenbestandsstatistik(long messstellenNummer, Parameter parameter, DatenRepository datenRepository) {
        this.messstellenNummer = messstellenNummer;
        this.parameter = parameter;
        this.datenRepository = datenRepository;
    }

    @Override
    public String name() {
        return "Datenbestandsstatistik";
    }

    @Override
    public String contentType() {
        return "text/html";
    }

    @Override
    public String charset() {
        return "UTF-8";
    }


    @Override
    public void writeTo(OutputStream stream) throws Exception {
        Messstelle messstelle = datenRepository.messstelle(messstellenNummer);
        Interval range = datenRepository.datenbestand(messstellenNummer, parameter);
        List<Interval> gapIntervals = intervalsIn(datenRepository.lücken(messstellenNummer, parameter), datenRepository.auflösungen(messstellenNummer));
        // Autoflush is off, so nothing reaches the caller's stream until the flush at the end. The
        // stream is flushed but not closed, so it stays open for the caller.
        PrintStream out = new PrintStream(new BufferedOutputStream(stream), false, StandardCharsets.UTF_8);
        out.println("<!DOCTYPE html>");
        out.println("<html>");
        out.println("<head>");
        out.println("<meta charset=\"utf-8\">");
        out.println("</head>");
        out.println("<body>");
        out.println("<div style='margin: 0 auto;display:table;line-height: 1.5;'>");
        out.println("<h2>Datenbestand " + parameter.symbol() + " von " + messstelle.bezeichnung() + "</h2>");
        out.println("<div style='float:left;'>Erbaut:</div>");
        out.println("<div style='float:right;'>" + Format.formatDay(messstelle.erbautAm()) + "</div>");
        out.println("<div style='clear:both;'></div>");
        out.println("<div style='float:left;'>Aufgehoben:</div>");
        // When the station has no removal date, only the value div is skipped. The label and the
        // clearing div are still written, so the row shows an empty value.
        if (messstelle.aufgehobenAm() != null)
            out.println("<div style='float:right;'>" + Format.formatDay(messstelle.aufgehobenAm()) + "</div>");
        out.println("<div style='clear:both;'></div>");
        out.println("<div style='float:left;'>Daten ab:</div>");
        out.println("<div style='float:right;'>" + Format.formatDay(range.getStart()) + "</div>");
        out.println("<div style='clear:both;'></div>");
        out.println("<div style='float:left;'>Daten bis:</div>");
        out.println("<div style='float:right;'>" + Format.formatDay(range.getEnd()) + "</div>");
        out.println("<div style='clear:both;'></div>");
        out.println("<div style='float:left;'>Lücken:</div>");
        out.println("<div style='float:right;'>");
        for (Interval interval : gapIntervals) {
            // A gap made of a single missing timestamp is a zero-length interval and prints as one
            // timestamp instead of a range.
            if (interval.getStart().equals(interval.getEnd()))
                out.println(Format.formatFullDayAndTime(interval.getStart()) + "<br>");
            else
                out.println(Format.formatFullDayAndTime(interval.getStart()) + " - " +
                        Format.formatFullDayAndTime(interval.getEnd()) + "<br>");
        }
        out.println("</div>");
        out.println("<div style='clear:both;'></div>");
        out.println("</div>");
        out.println("</body>");
        out.println("</html>");
        out.flush();
    }

    /**
     * Gaps must arrive in ascending timestamp order, because Joda's withEnd throws when the end
     * would fall before the start. Example with a 15-minute raster: 10:00 opens [10:00,10:00].
     * Then 10:15 is not after 10:00+15, so the interval becomes [10:00,10:15]. Then 10:45 is after
     * 10:15+15=10:30, so it opens [10:45,10:45].
     */
    private List<Interval> intervalsIn(List<TimestampedValue> gaps, List<Aufluf6sungsZeitbereich> resolutions) {
        if (gaps.isEmpty()) return new ArrayList<>();
        List<Interval> result = new ArrayList<>();
        for (TimestampedValue gap : gaps) {
            if (result.isEmpty()) {
                result.add(new Interval(gap.timestamp(), gap.timestamp()));
            } else {
                // The raster is looked up at the new gap's timestamp, so when the resolution
                // changes between two gaps, the later setting decides whether they merge.
                int rasterMinutes = minutesAt(resolutions, gap.timestamp());
                // Gaps further apart than one raster step start a new interval, otherwise the last one is extended.
                Interval lastGapInterval = result.get(result.size() - 1);
                if (lastGapInterval.getEnd().plusMinutes(rasterMinutes).isBefore(gap.timestamp())) {
                    result.add(new Interval(gap.timestamp(), gap.timestamp()));
                } else {
                    result.set(result.size() - 1, lastGapInterval.withEnd(gap.timestamp()));
                }
            }
        }
        return result;
    }
    /**
     * Resolutions are scanned in list order, and the first one whose bis is null or lies after the
     * timestamp wins. If every entry has ended, the last entry's raster is used. An empty list
     * yields 0, and with 0 only gaps at identical timestamps are merged.
     */
    private int minutesAt(List<Aufluf6sungsZeitbereich> resolutions, DateTime timestamp) {
        for (Aufluf6sungsZeitbereich resolution : resolutions) {
            if (resolution.bis() == null || resolution.bis().isAfter(timestamp)) {
                // First resolution whose range has not ended by the timestamp.
                return resolution.rasterMinuten();
            }
        }
        return resolutions.isEmpty() ? 0 : resolutions.get(resolutions.size() - 1).rasterMinuten();
    }
}
