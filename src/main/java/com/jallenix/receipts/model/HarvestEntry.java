/*
 * Holds a domain and subject pattern pair, each field annotated with the column name it maps to;
 * the no-argument constructor and setters fill it field by field, and the two-argument constructor
 * sets both at once.
 */
package com.jallenix.receipts.model;

import com.jallenix.java.sql.helper.annotations.Column;

/**
 * Represents a harvest entry: a domain and a subject pattern.
 */
public class HarvestEntry {

    @Column(name = "domain")
    private String domain;

    @Column(name = "subject_pattern")
    private String subjectPattern;

    public HarvestEntry() {}

    public HarvestEntry(String domain, String subjectPattern) {
        this.domain = domain;
        this.subjectPattern = subjectPattern;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSubjectPattern() {
        return subjectPattern;
    }

    public void setSubjectPattern(String subjectPattern) {
        this.subjectPattern = subjectPattern;
    }
}
