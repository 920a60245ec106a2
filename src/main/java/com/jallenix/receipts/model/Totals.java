/*
 * Collects dollar amounts grouped by their DollarType, keeping every amount of a type in a list so
 * repeated types add up rather than overwrite. All add overloads build one DollarTotal from a
 * key/value string pair, a type and amount, or a ready instance, and pass it to add(DollarTotal).
 * sum reads back the amounts of the requested types, and merge folds another instance's entries
 * into this one.
 */
package com.jallenix.receipts.model;

import com.jallenix.receipts.ParserException;
import com.jallenix.receipts.helper.ParserUtil;
import com.jallenix.receipts.model.DollarTotal.DollarType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Totals {

	/**
	 * A type gets a list only when its first amount is added, so a list here is never empty and
	 * isPresent can test for a key alone.
	 */
	private Map<DollarType, List<DollarTotal>> table = new HashMap<>();

	public void add(Class<?> clz, String key, String value) {
		DollarTotal total = DollarTotal.get(clz, key, value);
		add(total);
	}

	public void add(String key, String value) {
		DollarTotal total = DollarTotal.get(key, value);
		add(total);
	}

	public void add(DollarType key, String value) {
		add(new DollarTotal(key, ParserUtil.dollarsToDouble(value)));
	}

	public void add(DollarType key, Double value) {
		add(new DollarTotal(key, value));
	}

	public void add(DollarTotal total) {
		if (!table.containsKey(total.getDollarType())) {
			table.put(total.getDollarType(), new ArrayList<DollarTotal>());
		}
		table.get(total.getDollarType()).add(total);
	}

	public void add(String key, String value, DollarType defaultType) {
		add(null, key, value, defaultType);
	}

	/**
	 * If DollarTotal.get rejects the key with a ParserException, the value is still kept, parsed
	 * as dollars under defaultType.
	 */
	public void add(Class<?> clz, String key, String value, DollarType defaultType) {
		DollarTotal total;
		try {
			total = DollarTotal.get(clz, key, value);
		} catch (ParserException ignore) {
			total = new DollarTotal(defaultType, ParserUtil.dollarsToDouble(value));
		}
		add(total);
	}

	public int size() {
		int size = 0;
		for (List<DollarTotal> list : table.values()) {
			size += list.size();
		}
		return size;
	}

	/**
	 * Rounding half up to the given scale happens at each addition, not once at the end.
	 */
	public Double sum(Integer scale, DollarType... typeArray) {
		// Starting at null means the result stays null when none of the given types has entries,
		// which tells "nothing recorded" apart from 0.
		Double sum = null;
		for (DollarType type : typeArray) {
			List<DollarTotal> totals = table.get(type);
			if (totals != null) {
				for (DollarTotal total : totals) {
					sum = ParserUtil.add(sum, total.getDollar(), scale, BigDecimal.ROUND_HALF_UP);
				}
			}
		}
		return sum;
	}

	public Double sum(DollarType... typeArray) {
		Double sum = null;
		for (DollarType type : typeArray) {
			List<DollarTotal> totals = table.get(type);
			if (totals != null) {
				for (DollarTotal total : totals) {
					sum = ParserUtil.add(sum, total.getDollar());
				}
			}
		}
		return sum;
	}

	public Boolean isPresent(DollarType dollarType) {
		if (table.get(dollarType) != null)
			return true;
		return false;
	}

	public Totals merge(Totals otherTotals) {
		// The other instance's DollarTotal objects themselves are added here, so both instances
		// then hold the same objects, and otherTotals is left unchanged.
		otherTotals.table.values().stream().flatMap(List::stream).forEach(dollarTotal -> {
			this.add(dollarTotal);
		});

		return this;

	}

	@Override
	public String toString() {
		return table.entrySet().stream()
			.map(entry -> entry.getKey() + "=(" + entry.getValue() + ")")
			.collect(Collectors.joining(", ", "Totals[", "]"));
	}
}
