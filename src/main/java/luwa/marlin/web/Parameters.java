/*
 * Reads typed values from query parameters, held as a map from each name to a deque of values, and
 * only ever looks at the first value under a name. Mandatory getters assume the name is present
 * and throw otherwise. Optional getters first check exists, which treats an absent, null or empty
 * first value as missing.
 */
package luwa.marlin.web;

import io.undertow.server.HttpServerExchange;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class Parameters {

    private final Map<String, Deque<String>> params;

    public Parameters(HttpServerExchange exchange) {
        this(exchange.getQueryParameters());
    }


    public Parameters(Map<String, Deque<String>> params) {
        this.params= params;
    }


    /**
     * An absent name gives a NullPointerException from the null deque; a non-numeric value gives a
     * NumberFormatException.
     */
    public long mandatoryLong(String name) {
        return Long.parseLong(params.get(name).getFirst());
    }


    /**
     * Unlike optionalInt, a present but non-numeric value is not caught here and throws
     * NumberFormatException.
     */
    public Optional<Long> optionalLong(String name) {
        if (!exists(name)) {
            return Optional.empty();
        }
        return Optional.of(mandatoryLong(name));
    }


    /**
     * Empty items are dropped, so "1,,2," yields [1, 2]; spaces are not trimmed, so "1, 2" fails
     * on " 2".
     */
    public List<Long> mandatoryLongList(String name) {
        return Arrays.stream(mandatoryString(name).split(","))
                .filter(item -> item.length() > 0)
                .map(Long::parseLong)
                .collect(Collectors.toList());
    }


    /**
     * Goes through stringList, so an absent name gives an empty list, but empty items are kept and
     * "1,,2" throws NumberFormatException on the empty string.
     */
    public List<Long> longList(String name) {
        return stringList(name)
                .stream()
                .map(Long::parseLong)
                .collect(Collectors.toList());
    }


    public int mandatoryInt(String name) {
        return Integer.parseInt(params.get(name).getFirst());
    }


    public Optional<Integer> optionalInt(String name) {
        if (!exists(name)) {
            return Optional.empty();
        }

        try {
            return Optional.of(mandatoryInt(name));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }


    /**
     * Only "true" in any letter case gives true; "1", "yes" or an absent name all give false.
     */
    public boolean optionalBoolean(String name) {
        return exists(name) && "true".equalsIgnoreCase(params.get(name).getFirst());
    }


    public boolean bool(String name) {
        return exists(name) && "true".equalsIgnoreCase(params.get(name).getFirst());
    }


    public List<String> stringList(String name) {
        if (!exists(name)) {
            return Collections.emptyList();
        }
        return Arrays.asList(params.get(name).getFirst().split(","));
    }


    public String mandatoryString(String name) {
        return params.get(name).getFirst();
    }


    public Optional<String> optionalString(String name) {
        if (!exists(name)) {
            return Optional.empty();
        }
        return Optional.of(mandatoryString(name));
    }


    /**
     * Prefixes "#" so that Color.decode reads the value as hexadecimal; for example, "ff0000"
     * becomes the colour with RGB 255, 0, 0.
     */
    public Color mandatoryColor(String name) {
        return Color.decode("#" + mandatoryString(name));
    }


    /**
     * A name mapped to an empty deque makes getFirst throw NoSuchElementException instead of
     * returning false.
     */
    public boolean exists(String name) {
        return params.containsKey(name) && null != params.get(name).getFirst() && !"".equals(params.get(name).getFirst());
    }


    @Override
    public String toString() {
        return params.toString();
    }
}
