/*
 * Maps each measured quantity to its display symbol, lookup key, value column, database table and
 * view names, and a rounding flag. Each constant overrides every abstract accessor with fixed
 * strings. Callers pick a constant, usually through fromKey, and read the names they need. Names
 * do not follow one pattern: W's redundancy table is w_redundanzsystem while Q's is q_redundanz.
 * So new names must be added to every constant by hand and cannot be built from the key. toString
 * shows only the symbol, and several constants share one.
 */
package luwa.marlin.wasserstand;

import java.util.NoSuchElementException;

public enum Parameter {

	/**
	 * Plain water level: reads table w with value column w. Daily means come from views prefixed
	 * v_, and values are rounded.
	 */
	W {

		@Override
		public String symbol() {
			return "W";
		}

		@Override
		public String key() {
			return "w";
		}

		@Override
		public String valueColumnName() {
			return "w";
		}

		@Override
		public String table() {
			return "w";
		}

		@Override
		public String table_redundanz() {
			return "w_redundanzsystem";
		}

		@Override
		public String table_tagesmittel_redundanz() {
			return "v_w_tagesmittel_redundanz";
		}

		@Override
		public String table_system_haupt() {
			return "w_system_haupt";
		}

		@Override
		public String table_hand_haupt() {
			return "w_hand_haupt";
		}

		@Override
		public String table_system_redundanz() {
			return "w_system_redundanz";
		}

		@Override
		public String table_hand_redundanz() {
			return "w_hand_redundanz";
		}

		@Override
		public String table_updates() {
			return "w_updates";
		}

		@Override
		public String table_haupt() {
			return "w_haupt";
		}

		@Override
		public String table_tagesmittel() {
			return "v_w_tagesmittel";
		}

		@Override
		public String table_scheitel() {
			return "w_scheitel";
		}

		@Override
		public String table_temp_reihen() {
			return "w_temp_reihen";
		}

		@Override
		public String table_max_temp_reihen() {
			return "w_max_temp_reihen";
		}

		@Override
		public String table_temp_reihen_definition() {
			return "w_temp_reihen_definition";
		}

		@Override
		public String table_scan() {
			return "w_scan";
		}

		@Override
		public String table_max_scan() {
			return "w_max_scan";
		}

		@Override
		public String table_scan_definition() {
			return "w_scan_definition";
		}

		@Override
		public String table_max() {
			return "w_max";
		}

		@Override
		public String table_max_haupt() {
			return "w_max_haupt";
		}

		@Override
		public String table_max_redundanz() {
			return "w_max_redundanz";
		}

		@Override
		public boolean roundValues() {
			return true;
		}

	},

	/**
	 * Discharge: every name follows the q_ pattern, and this is the only constant whose
	 * roundValues returns false.
	 */
	Q {

		@Override
		public String symbol() {
			return "Q";
		}

		@Override
		public String key() {
			return "q";
		}

		@Override
		public String valueColumnName() {
			return "q";
		}

		@Override
		public String table() {
			return "q";
		}

		@Override
		public String table_redundanz() {
			return "q_redundanz";
		}

		@Override
		public String table_tagesmittel_redundanz() {
			return "v_q_tagesmittel_redundanz";
		}

		@Override
		public String table_system_haupt() {
			return "q_system_haupt";
		}

		@Override
		public String table_hand_haupt() {
			return "q_hand_haupt";
		}

		@Override
		public String table_system_redundanz() {
			return "q_system_redundanz";
		}

		@Override
		public String table_hand_redundanz() {
			return "q_hand_redundanz";
		}

		@Override
		public String table_updates() {
			return "q_updates";
		}

		@Override
		public String table_haupt() {
			return "q_haupt";
		}

		@Override
		public String table_tagesmittel() {
			return "v_q_tagesmittel";
		}

		@Override
		public String table_scheitel() {
			return "q_scheitel";
		}

		@Override
		public String table_temp_reihen() {
			return "q_temp_reihen";
		}

		@Override
		public String table_temp_reihen_definition() {
			return "q_temp_reihen_definition";
		}

		@Override
		public String table_max_temp_reihen() {
			return "q_max_temp_reihen";
		}

		@Override
		public String table_scan() {
			return "q_scan";
		}

		@Override
		public String table_max_scan() {
			return "q_max_scan";
		}

		@Override
		public String table_scan_definition() {
			return "q_scan_definition";
		}

		@Override
		public String table_max() {
			return "q_max";
		}

		@Override
		public String table_max_haupt() {
			return "q_max_haupt";
		}

		@Override
		public String table_max_redundanz() {
			return "q_max_redundanz";
		}

		@Override
		public boolean roundValues() {
			return false;
		}

	},

	/**
	 * Shares table() and column w with W, but its main, redundancy, system and hand tables are the
	 * w_abstich_* ones. Updates, crest, temporary series, scan and daily-mean names are identical
	 * to W's.
	 */
	Abstich {

		@Override
		public String symbol() {
			return "A";
		}

		@Override
		public String key() {
			return "abstich";
		}

		// The key is abstich, yet values are read from column w, like the other water-level
		// constants.
		@Override
		public String valueColumnName() {
			return "w";
		}

		@Override
		public String table() {
			return "w";
		}

		@Override
		public String table_redundanz() {
			return "w_abstich_redundanz";
		}

		@Override
		public String table_tagesmittel_redundanz() {
			return "v_w_tagesmittel_redundanz";
		}

		@Override
		public String table_system_haupt() {
			return "w_abstich_system_haupt";
		}

		@Override
		public String table_hand_haupt() {
			return "w_abstich_hand_haupt";
		}

		@Override
		public String table_system_redundanz() {
			return "w_abstich_system_redundanz";
		}

		@Override
		public String table_hand_redundanz() {
			return "w_abstich_hand_redundanz";
		}

		@Override
		public String table_updates() {
			return "w_updates";
		}

		@Override
		public String table_haupt() {
			return "w_abstich_haupt";
		}

		@Override
		public String table_tagesmittel() {
			return "v_w_tagesmittel";
		}

		@Override
		public String table_scheitel() {
			return "w_scheitel";
		}

		@Override
		public String table_temp_reihen() {
			return "w_temp_reihen";
		}

		@Override
		public String table_max_temp_reihen() {
			return "w_max_temp_reihen";
		}

		@Override
		public String table_temp_reihen_definition() {
			return "w_temp_reihen_definition";
		}

		@Override
		public String table_scan() {
			return "w_scan";
		}

		@Override
		public String table_max_scan() {
			return "w_max_scan";
		}

		@Override
		public String table_scan_definition() {
			return "w_scan_definition";
		}

		// Both table_max and table_max_haupt resolve to the same w_abstich_min_haupt table, so any
		// max lookup for this constant reads that table.
		@Override
		public String table_max() {
			return "w_abstich_min_haupt";
		}

		@Override
		public String table_max_haupt() {
			return "w_abstich_min_haupt";
		}

		@Override
		public String table_max_redundanz() {
			return "w_abstich_min_redundanz";
		}

		@Override
		public boolean roundValues() {
			return true;
		}

	},
	
	/**
	 * Symbol W matches plain W, so toString cannot tell them apart; use key() or name(). Both
	 * table() and table_tagesmittel() read the view v_w_abstich_w, and the stored tables are
	 * Abstich's.
	 */
	WausAbstich {

		@Override
		public String symbol() {
			return "W";
		}

		@Override
		public String key() {
			return "wAusAbstich";
		}

		@Override
		public String valueColumnName() {
			return "w";
		}

		@Override
		public String table() {
			return "v_w_abstich_w";
		}
		
		@Override
		public String table_redundanz() {
			return "w_abstich_redundanz";
		}

		@Override
		public String table_tagesmittel_redundanz() {
			return "v_w_tagesmittel_redundanz";
		}

		@Override
		public String table_system_haupt() {
			return "w_abstich_system_haupt";
		}

		@Override
		public String table_hand_haupt() {
			return "w_abstich_hand_haupt";
		}

		@Override
		public String table_system_redundanz() {
			return "w_abstich_system_redundanz";
		}

		@Override
		public String table_hand_redundanz() {
			return "w_abstich_hand_redundanz";
		}

		@Override
		public String table_updates() {
			return "w_updates";
		}

		@Override
		public String table_haupt() {
			return "w_abstich_haupt";
		}

		@Override
		public String table_tagesmittel() {
			return "v_w_abstich_w";
		}

		@Override
		public String table_scheitel() {
			return "w_scheitel";
		}

		@Override
		public String table_temp_reihen() {
			return "w_temp_reihen";
		}

		@Override
		public String table_max_temp_reihen() {
			return "w_max_temp_reihen";
		}

		@Override
		public String table_temp_reihen_definition() {
			return "w_temp_reihen_definition";
		}

		@Override
		public String table_scan() {
			return "w_scan";
		}

		@Override
		public String table_max_scan() {
			return "w_max_scan";
		}

		@Override
		public String table_scan_definition() {
			return "w_scan_definition";
		}

		// Unlike Abstich, the general max name is a view (v_w_abstich_w_max), while max_haupt and
		// max_redundanz stay on the Abstich min tables.
		@Override
		public String table_max() {
			return "v_w_abstich_w_max";
		}

		@Override
		public String table_max_haupt() {
			return "w_abstich_min_haupt";
		}

		@Override
		public String table_max_redundanz() {
			return "w_abstich_min_redundanz";
		}

		@Override
		public boolean roundValues() {
			return true;
		}

	},
	
	/**
	 * Same layout as WausAbstich, but table(), table_tagesmittel() and table_max() use the
	 * v_w_abstich_gwflurabstand views. Its symbol is W as well.
	 */
	Grundwasserflurabstand {

		@Override
		public String symbol() {
			return "W";
		}

		@Override
		public String key() {
			return "gwFlurabstand";
		}

		@Override
		public String valueColumnName() {
			return "w";
		}

		@Override
		public String table() {
			return "v_w_abstich_gwflurabstand";
		}
		
		@Override
		public String table_redundanz() {
			return "w_abstich_redundanz";
		}

		@Override
		public String table_tagesmittel_redundanz() {
			return "v_w_tagesmittel_redundanz";
		}

		@Override
		public String table_system_haupt() {
			return "w_abstich_system_haupt";
		}

		@Override
		public String table_hand_haupt() {
			return "w_abstich_hand_haupt";
		}

		@Override
		public String table_system_redundanz() {
			return "w_abstich_system_redundanz";
		}

		@Override
		public String table_hand_redundanz() {
			return "w_abstich_hand_redundanz";
		}

		@Override
		public String table_updates() {
			return "w_updates";
		}

		@Override
		public String table_haupt() {
			return "w_abstich_haupt";
		}

		@Override
		public String table_tagesmittel() {
			return "v_w_abstich_gwflurabstand";
		}

		@Override
		public String table_scheitel() {
			return "w_scheitel";
		}

		@Override
		public String table_temp_reihen() {
			return "w_temp_reihen";
		}

		@Override
		public String table_max_temp_reihen() {
			return "w_max_temp_reihen";
		}

		@Override
		public String table_temp_reihen_definition() {
			return "w_temp_reihen_definition";
		}

		@Override
		public String table_scan() {
			return "w_scan";
		}

		@Override
		public String table_max_scan() {
			return "w_max_scan";
		}

		@Override
		public String table_scan_definition() {
			return "w_scan_definition";
		}

		@Override
		public String table_max() {
			return "v_w_abstich_gwflurabstand_max";
		}

		@Override
		public String table_max_haupt() {
			return "w_abstich_min_haupt";
		}

		@Override
		public String table_max_redundanz() {
			return "w_abstich_min_redundanz";
		}

		@Override
		public boolean roundValues() {
			return true;
		}

	};

	/**
	 * Display label; not unique, since W, WausAbstich and Grundwasserflurabstand all return W.
	 */
	abstract public String symbol();

	/**
	 * Unique per constant and matched exactly by fromKey, so a new constant needs a key no other
	 * constant uses.
	 */
	public abstract String key();

	/**
	 * Column holding the measured value; Q returns q and the other four constants return w.
	 */
	public abstract String valueColumnName();

	/**
	 * True for all constants except Q.
	 */
	public abstract boolean roundValues();

	/**
	 * Source for raw values; W and Abstich both return w, while the two derived water-level
	 * constants return views.
	 */
	public abstract String table();

	public abstract String table_haupt();

	/**
	 * For WausAbstich and Grundwasserflurabstand this equals table(), so daily-mean queries read
	 * the same view as raw queries.
	 */
	public abstract String table_tagesmittel();

	public abstract String table_scheitel();

	public abstract String table_temp_reihen();

	public abstract String table_temp_reihen_definition();

	public abstract String table_scan();

	public abstract String table_max_temp_reihen();

	public abstract String table_max_scan();

	public abstract String table_scan_definition();

	/**
	 * General max source. For Abstich it equals table_max_haupt; for the derived constants it is a
	 * separate view.
	 */
	public abstract String table_max();

	public abstract String table_max_haupt();

	public abstract String table_max_redundanz();

	public abstract String table_redundanz();

	public abstract String table_tagesmittel_redundanz();

	public abstract String table_system_haupt();

	public abstract String table_hand_haupt();

	public abstract String table_system_redundanz();

	public abstract String table_hand_redundanz();

	public abstract String table_updates();

	/**
	 * Returns symbol(), not name(), so logs and string joins show W for three different constants.
	 */
	@Override
	public String toString() {
		return symbol();
	}

	/**
	 * Linear scan over values() in declaration order with case-sensitive equals. For example "W"
	 * does not match key "w". A null key matches nothing and ends in the NoSuchElementException,
	 * whose message then contains null.
	 */
	public static Parameter fromKey(String key) {
		for (var p : values())
			if (p.key().equals(key))
				return p;
		throw new NoSuchElementException("Parameter '" + key + "' wird nicht unterstützt");
	}

}
