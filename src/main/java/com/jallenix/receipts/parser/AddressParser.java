package com.jallenix.receipts.parser;

import com.jallenix.java.helper.SystemHelper;
import com.jallenix.receipts.AddressParseException;
import com.jallenix.receipts.model.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a free-form postal address into name, street, city, state, postal code and country.
 * Accepts comma-separated text on one line, or several lines where the last or second-to-last line
 * holds city, state and zip.
 */
public class AddressParser {
    /**
     * The city must be followed by at least one comma. The zip is five digits with an optional
     * four-digit extension, and any trailing letters become group 5, the country. Example:
     * "Spokane, OR 99212 US" gives city "Spokane", state "OR", zip "99212" and country "US".
     */
    private static final String CITY_STATE_ZIP = "^\\s*+([a-zA-Z. '-]++)++[,]+\\s++([a-zA-Z. ]+?)\\s++(\\d\\d\\d\\d\\d)-?(\\d\\d\\d\\d)?\\s*+([a-zA-Z. ]+)?\\s*$";
    private static final Pattern CITY_STATE_ZIP_PATTERN = Pattern.compile(CITY_STATE_ZIP);
    /**
     * Needs at least two commas before the state: street, city, then state and zip. Groups 1 and 2
     * are lazy, so any extra comma-separated parts end up in group 2, the city.
     */
    private static final String SINGLE_LINE_ADDRESS = "^\\s*(.*?),\\s*(.*?)\\s*,\\s*([a-zA-Z. ]+?),?\\s*(\\d\\d\\d\\d\\d)-?(\\d\\d\\d\\d)?,?\\s*([a-zA-Z. ]+)?\\s*$";
    private static final Pattern SINGLE_LINE_ADDRESS_PATTERN = Pattern.compile(SINGLE_LINE_ADDRESS);
    private static final Pattern SINGLE_LINE_ADDRESS_FIXER = Pattern.compile("(.*?),\\s*(.*)");
    private static final String END_OF_LINE = "\\s*[\\n\\r]+\\s*";
    private static final Pattern ZIP_PATTERN = Pattern.compile("^(\\d\\d\\d\\d\\d)(-\\d\\d\\d\\d)?$");
    private static final Pattern STATE_ZIP_PATTERN = Pattern.compile("^[a-zA-Z]{2}\\s+(\\d\\d\\d\\d\\d)(-\\d\\d\\d\\d)?$");
    /**
     * Only checks that the country starts with a letter; anything else falls back to
     * DEFAULT_COUNTRY.
     */
    private static final Pattern ACCEPTABLE_COUNTRY = Pattern.compile("^[a-zA-Z]");
    public static final String DEFAULT_COUNTRY = "United States";
    private static final Pattern PREFIXES_PATTERN = Pattern.compile("^(Mr|Mrs|Ms|Miss|Sir|Dr)\\.?$", Pattern.CASE_INSENSITIVE);
    private static final Pattern SUFFIXES_PATTERN = Pattern.compile("^(Ph\\.?d|M\\.?D|Jr|Sr|the|2nd|3rd|II|III)[\\.,]*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern ONE_OR_MORE_WHITESPACE_PATTERN = Pattern.compile("\\s+");

    /**
     * Throws AddressParseException when no known layout fits. A null argument fails with
     * NullPointerException at the first call.
     */
    public static Address parse(String wholeAddress) throws AddressParseException {

        // Replace any funky whitespace characters with spaces
        wholeAddress = wholeAddress.replaceAll("\\p{javaSpaceChar}", " ").trim();

        Address address = new Address();

        int lastLineOfStreetOrBoxIndex = 0;

        // Line breaks are not space characters, so the replacement above keeps them. Any
        // whitespace run that contains a line break counts as one separator, so blank lines never
        // produce empty entries.
        String[] linesOfAddress = wholeAddress.split(END_OF_LINE);

        // Some address formats put the country on another line.  Fix that up here.
        if (linesOfAddress.length == 2) {
            if (!CITY_STATE_ZIP_PATTERN.matcher(linesOfAddress[1]).find()) {
                // Only the first comma of the second line becomes a line break. If that line has
                // no comma, the address stays at two lines.
                wholeAddress = linesOfAddress[0] + "\n" + linesOfAddress[1].replaceFirst(",", "\n");
                linesOfAddress = wholeAddress.split(END_OF_LINE);
            }
        }

        address.setWholeAddress(wholeAddress);

        if (linesOfAddress.length == 1) {
            // This is NOT a multi-line address
            Matcher singleLineMatcher = SINGLE_LINE_ADDRESS_PATTERN.matcher(linesOfAddress[0]);

            if (singleLineMatcher.find()) {
                address.setStreetOrBoxInfo(singleLineMatcher.group(1).trim());
                address.setCity(singleLineMatcher.group(2));
                address.setState(singleLineMatcher.group(3));
                address.setPostalCode(singleLineMatcher.group(4));

                if (singleLineMatcher.group(5) != null && !singleLineMatcher.group(5).isEmpty()) {
                    address.setPostalCode(address.getPostalCode() + "-" + singleLineMatcher.group(5));
                }

                // Example: "1 Main St, Suite 2, Springfield, IL 62701" first yields city "Suite 2,
                // Springfield". The fix below moves "Suite 2" into the street and leaves
                // "Springfield" as the city.
                if (address.getCity().contains(",")) {
                    // Sometimes in single line format, there's actually a third part to the address, which makes it look like the city has a comma in it.
                    // In this case, the part of the city before the comma is appended to the street address,
                    // and the part after the comma is treated as the city.
                    Matcher cityFixer = SINGLE_LINE_ADDRESS_FIXER.matcher(address.getCity());
                    if (cityFixer.find()) {
                        String newStreetOrBox = address.getStreetOrBoxInfo() + "\n" + cityFixer.group(1);
                        address.setStreetOrBoxInfo(newStreetOrBox.trim());
                        address.setCity(cityFixer.group(2));
                    }
                }

                address.setCountry(singleLineMatcher.group(6));
                // As in the multi-line layouts, no country means the default one.
                if (address.getCountry() == null) {
                    address.setCountry(DEFAULT_COUNTRY);
                }
            } else {
                throw new AddressParseException("Unable to parse address: " + linesOfAddress[0]);
            }
        } else {

            // This is a a multi-line address
            Matcher cityStateZipMatcher = CITY_STATE_ZIP_PATTERN.matcher(linesOfAddress[linesOfAddress.length - 1]);
            if (cityStateZipMatcher.matches()) {
                // This is the case where the last line has both city, state zip and country, for example
                // `Spokane OR 99212 US`.
                if (cityStateZipMatcher.group(5) != null && !cityStateZipMatcher.group(5).isEmpty()) {
                    address.setCountry(cityStateZipMatcher.group(5));
                    if (!ACCEPTABLE_COUNTRY.matcher(address.getCountry()).find()) {
                        address.setCountry(DEFAULT_COUNTRY);
                    }
                } else {
                    address.setCountry(DEFAULT_COUNTRY);
                }

                // The country came from the city/state/zip line, so the street lines end on the
                // line just before it.
                lastLineOfStreetOrBoxIndex = linesOfAddress.length - 2;
            } else {
                if (linesOfAddress.length > 2) {
                    cityStateZipMatcher = CITY_STATE_ZIP_PATTERN.matcher(linesOfAddress[linesOfAddress.length - 2]);
                    if (!cityStateZipMatcher.matches()) {
                        // If we get here, we're likely dealing with a PR/US address with the country on the last line and
                        // postal code (maybe) on the second to last line, OR maybe a Canadian address, where the postal code is on
                        // its own line.
                        // ...So let's do some conversions
                        linesOfAddress = cleanup(linesOfAddress);

                        cityStateZipMatcher = CITY_STATE_ZIP_PATTERN.matcher(linesOfAddress[linesOfAddress.length - 2]);
                        if (!cityStateZipMatcher.matches()) {
                            cityStateZipMatcher = CITY_STATE_ZIP_PATTERN.matcher(linesOfAddress[linesOfAddress.length - 1]);
                            if (!cityStateZipMatcher.matches()) {
                                throw new AddressParseException("Unable to parse address: " + wholeAddress);
                            }
                            // The city/state/zip line ends the address, so the default country
                            // goes on a line after it, as cleanup adds one.
                            linesOfAddress = Arrays.copyOf(linesOfAddress, linesOfAddress.length + 1);
                            linesOfAddress[linesOfAddress.length - 1] = DEFAULT_COUNTRY;
                        }
                    }

                    if (cityStateZipMatcher.group(5) != null && !cityStateZipMatcher.group(5).isEmpty()) {
                        address.setCountry(cityStateZipMatcher.group(5));
                    } else {
                        // Country was at the end, after zip code.
                        address.setCountry(linesOfAddress[linesOfAddress.length - 1].trim());
                    }

                    if (!ACCEPTABLE_COUNTRY.matcher(address.getCountry()).find()) {
                        address.setCountry(DEFAULT_COUNTRY);
                    }
                } else {
                    throw new AddressParseException("Unable to parse address: " + wholeAddress);
                }

                // The country has its own last line after the city/state/zip line, so the street
                // lines end two lines before the end.
                lastLineOfStreetOrBoxIndex = linesOfAddress.length - 3;
            }

            // An index of 0 means no line comes before the street, so no name is set.
            populateNameFieldsFrom(firstNonWhitespaceLineBefore(linesOfAddress, lastLineOfStreetOrBoxIndex), address);

            address.setCity(cityStateZipMatcher.group(1).trim());
            address.setState(cityStateZipMatcher.group(2));
            address.setStreetOrBoxInfo(getStreetOrBoxInfo(linesOfAddress, lastLineOfStreetOrBoxIndex));

            if (cityStateZipMatcher.group(4) != null && !cityStateZipMatcher.group(4).isEmpty()) {
                address.setPostalCode(cityStateZipMatcher.group(3) + "-" + cityStateZipMatcher.group(4));
            } else {
                address.setPostalCode(cityStateZipMatcher.group(3));
            }
        }

        return address;
    }

    /**
     * The first word that is not a title becomes the first name. The last remaining word that is
     * not a suffix becomes the last name, so a single word sets only the first name. Example: "Dr.
     * Jane Q. Smith Jr." gives "Jane" and "Smith".
     */
    private static void populateNameFieldsFrom(String nameLine, Address address) {

        if (nameLine == null) {
            return;
        }

        List<String> words = Arrays.asList(ONE_OR_MORE_WHITESPACE_PATTERN.split(nameLine.trim()));

        while (words.size() > 0 && address.getFirstName().isEmpty()) {
            String word = words.get(0);
            words = words.subList(1, words.size());
            if (!PREFIXES_PATTERN.matcher(word).matches()) {
                address.setFirstName(word);
            }
        }

        while (words.size() > 0 && address.getLastName().isEmpty()) {
            String word = words.get(words.size() - 1);
            words = words.subList(0, words.size() - 1);
            if (!SUFFIXES_PATTERN.matcher(word).matches()) {
                address.setLastName(word);
            }
        }

    }

    /**
     * Given a list of lines, and given the index of a line, return the first non-whitespace line detected before
     * the given lineNumber.  Returns null if no non-whitespace lines are found before the given lineNumber.
     */
    private static String firstNonWhitespaceLineBefore(String[] linesOfAddress, int lineNumber) {
        for (int i = 0; i < lineNumber; i++) {
            String line = linesOfAddress[i];
            if (!line.trim().isEmpty()) {
                return line;
            }
        }

        return null;
    }

    private static String[] cleanup(String[] linesOfAddress) {

        List<String> lines = new ArrayList<String>();

        int zipCodePosition = -1;

        // CASE 1:  Look for a zip code line like "94040" or "94040-7924" in USA format and see if the line before that,
        // presumably "Springfield IL" fits with it.
        for (int i = 0; i < linesOfAddress.length; i++) {
            Matcher matcher = ZIP_PATTERN.matcher(linesOfAddress[i]);
            if (matcher.matches()) {
                // This is the case where we have a zip code like '94040-7924' on a line alone, which indicates that
                // the zip code groupphrase got split onto a new line.
                // In that case, we'll try two paste the line before the zip code in front of the zip code line and see
                // if we can find the city, state, zip pattern.
                zipCodePosition = i;
                break;
            }
        }

        if (zipCodePosition < 0) {
            // CASE 2:  Let's look for a zip code + state pattern like `IL 94040` or `IL 94040-7924` on a line by itself
            for (int i = 0; i < linesOfAddress.length; i++) {
                Matcher matcher = STATE_ZIP_PATTERN.matcher(linesOfAddress[i].trim());
                if (matcher.matches()) {
                    zipCodePosition = i;
                    break;
                }
            }
        }

        // A zip on the first line has no line before it to merge with, so it is handled as if none
        // was found.
        if (zipCodePosition > 0) {

            // This is the case where we have a zip code like '94040-7924' on a line alone, which indicates that
            // the zip code groupphrase got split onto a new line.
            // In that case, we'll try two paste the line before the zip code in front of the zip code line and see
            // if we can find the city, state, zip pattern.
            for (int i = 0; i < zipCodePosition - 1; i++) {
                lines.add(linesOfAddress[i]);
            }
            // Add the new line containing the line before the zip code and then the zip code, which should (ideally) be
            // city, state, zip, which some CITY_STATE_ZIP_PATTERN should be able to tear apart later to finally give us
            // the city, state, and zip.
            lines.add(linesOfAddress[zipCodePosition - 1] + " " + linesOfAddress[zipCodePosition]);

            for (int i = zipCodePosition + 1; i < linesOfAddress.length; i++) {
                lines.add(linesOfAddress[i]);
            }
        } else {
            lines.addAll(Arrays.asList(linesOfAddress));
        }

        String finalLine = lines.get(lines.size() - 1);

        if (!finalLine.contains(",") && finalLine.length() > 12) {
            // This is probably something like "L Springfield IL 94040-7924 United States", where there is no comma
            // after "L" to separate it from the city
            finalLine = finalLine.replaceAll(" (\\w* \\d{5}-?(?:\\d{4})?)", ", $1");
            // From here on, lines is a view that leaves out the old last entry. The two adds go
            // into that view, and toArray returns only the view, so the unedited final line is
            // dropped.
            lines = lines.subList(0, lines.size() - 1);
            lines.add(finalLine);

            // Add the country on the end for completeness
            lines.add(DEFAULT_COUNTRY);
        }
        return lines.toArray(new String[0]);
    }

    private static String getStreetOrBoxInfo(String[] linesOfAddress, int lastLineOfStreetOrBoxIndex) {
        StringBuilder returnValue = new StringBuilder();

        // When the street spans lines, line 0 is taken as the name line and the street starts at
        // line 1. With index 0, line 0 is itself the street.
        if (lastLineOfStreetOrBoxIndex != 0) {
            for (int counter = 1; counter <= lastLineOfStreetOrBoxIndex; counter++) {
                // Joins with the platform line separator, while the single-line path joins street
                // parts with "\n".
                returnValue.append(linesOfAddress[counter]).append(System.getProperty(SystemHelper.SYSTEM_LINE_SEPARATOR));
            }
        } else {
            returnValue.append(linesOfAddress[0]);
        }

        return returnValue.toString().trim();
    }
}
