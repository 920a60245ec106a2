/*
 * Feeds AddressParser free-text addresses in several layouts and compares every parsed field,
 * joined by show into one pipe-separated string.
 */
package com.jallenix.receipts.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jallenix.receipts.AddressParseException;
import com.jallenix.receipts.model.Address;

import org.junit.jupiter.api.Test;

class AddressParserTest {

	private static String show(Address a) {
		// Street lines are joined with / so the result fits on one line.
		return String.join("|", a.getFirstName(), a.getLastName(), a.getStreetOrBoxInfo().replaceAll("\\R", "/"),
				a.getCity(), a.getState(), a.getPostalCode(), String.valueOf(a.getCountry()));
	}

	@Test
	void parsesEachLayout() throws Exception {
		assertEquals("||1 Main St/Suite 2|Springfield|IL|62701|United States",
				show(AddressParser.parse("1 Main St, Suite 2, Springfield, IL 62701")));
		// The title, middle initial and suffix are dropped, leaving first and last name.
		assertEquals("Jane|Smith|123 Main St/Apt 4|Spokane|OR|99212-1234|United States",
				show(AddressParser.parse("Dr. Jane Q. Smith Jr.\n123 Main St\nApt 4\nSpokane, OR 99212-1234")));
		assertEquals("Ann|Lee|9 Elm Rd|Toledo|OH|43604|Canada",
				show(AddressParser.parse("Ann Lee\n9 Elm Rd\nToledo, OH 43604\nCanada")));
		// A country written after the zip is kept as written; without one, the country defaults to
		// United States.
		assertEquals("||9 Elm Rd|Toledo|OH|43604|US", show(AddressParser.parse("9 Elm Rd\nToledo, OH 43604 US")));
		assertThrows(AddressParseException.class, () -> AddressParser.parse("just some words"));
		assertThrows(AddressParseException.class, () -> AddressParser.parse("a\nb\nc"));
	}

	@Test
	void zipOnItsOwnLastLine() throws Exception {
		// A zip alone on the last line is read with the city-and-state line above it, and a
		// one-word name becomes the first name.
		assertEquals("John||123 Main|Austin|TX|78701|United States", show(AddressParser.parse("John\n123 Main\nAustin, TX\n78701")));
		assertEquals("||123 Main St|Austin|TX|78701|United States", show(AddressParser.parse("123 Main St\nAustin, TX\n78701")));
	}
}
