/*
 * Declares an entity that supplies a regex, collects matched strings through addValue and reports
 * when it is full.
 */
package org.zenteza.framework.java.parser;

import java.util.List;

/**
 * Abstract entity that match a regex (and eventually is filled by subgroups
 * values)
 * 
 */
public interface AbstractRegexEntity {

    public void addValue(String content);

    public String getRegex();

    public List<String> getValues();

    public boolean isFull();
}
