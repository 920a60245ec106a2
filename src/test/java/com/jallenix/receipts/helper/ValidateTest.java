/*
 * Runs each Validate rule once with a passing value and once with a failing one, checking the
 * exact message of the ValidationException thrown. The fails helper pairs a message with a lambda
 * so every failing call is checked the same way.
 */
package com.jallenix.receipts.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jallenix.receipts.ValidationException;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ValidateTest {

	/**
	 * assertThrows returns the caught exception, so its message can be compared directly; a rule
	 * that throws nothing, or throws another type, fails the test.
	 */
	private static void fails(String message, Executable rule) {
		assertEquals(message, assertThrows(ValidationException.class, rule).getMessage());
	}

	@Test
	void rulesPassGoodValuesAndReportBadOnes() {
		Validate.notNull("x");
		Validate.notEmpty("x", "name");
		Validate.expected(2, List.of(1, 2));
		Validate.doublesEqual(1.004, 1.0);
		Validate.contains("abc", "b");
		Validate.atLeast(1, List.of(1));
		Validate.lessThanOrEqual(2, List.of(1, 2));
		Validate.betweenInclusive(1, 3, 3);
		Validate.betweenExclusive(1, 3, 2);
		// isGreaterThan and isLessThan check the second argument against the first, strictly.
		Validate.isGreaterThan(1, 2);
		Validate.isLessThan(3, 2);
		Validate.isTrue(true);
		Validate.isFalse(false);

		fails("Validation Failure: Expected object is null and should not be", () -> Validate.notNull(null));
		// A caller's message replaces the default text entirely, while in the rules below an extra
		// label is appended to the default text.
		fails("must be set", () -> Validate.notNull(null, "must be set"));
		fails("Validation Failure: Expected object is empty and should not be: name", () -> Validate.notEmpty("", "name"));
		fails("Validation Failure: Expected 3 items, but received 2", () -> Validate.expected(3, List.of(1, 2)));
		fails("Validation Failure: Expected 3, but was 2: rows", () -> Validate.expected(3, 2, "rows"));
		fails("Validation Failure: 1.01 does not equal 1.0", () -> Validate.doublesEqual(1.01, 1.0));
		fails("Validation Failure: Exected abc to contain z", () -> Validate.contains("abc", "z"));
		fails("Validation Failure: Expected at least 2 items, but was 1", () -> Validate.atLeast(2, List.of(1)));
		fails("Validation Failure: Expected that list would be less than 1, but was 2", () -> Validate.lessThanOrEqual(1, List.of(1, 2)));
		fails("Validation Failure: Execpted 4 to be >= 1 and <=3", () -> Validate.betweenInclusive(1, 3, 4));
		fails("Validation Failure: Execpted 3 to be > 1 and <3(edge)", () -> Validate.betweenExclusive(1, 3, 3, "edge"));
		// Equal values fail both strict checks: 2 is neither greater nor less than 2.
		fails("Validation Failure: Expected at least 3 elements, but was 2", () -> Validate.isGreaterThan(2, 2));
		fails("Validation Failure: Expected no more than 2 elements, but was 2", () -> Validate.isLessThan(2, 2));
		fails("Validation Failure: Expected statement to be true, but was false. (why)", () -> Validate.isTrue(false, "why"));
		fails("Validation Failure: Expected statement to be false, but was true.", () -> Validate.isFalse(true));
		// fail throws unconditionally, with the given text as the whole message.
		fails("stop", () -> Validate.fail("stop"));
	}
}
