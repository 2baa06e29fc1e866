/*
 * Sorts saved calculation records by name, ignoring case, in the direction chosen at construction.
 */
package com.gardara.easy.interestcalculator.utils;

import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;

import java.util.Comparator;

public class RecordNameComparator implements Comparator<CalculationSavingRecord>
{
    /**
     * When true, names sort A to Z with nulls first; when false, the whole order is reversed.
     */
    private final boolean ascending;

    public RecordNameComparator(boolean ascending)
    {
        this.ascending = ascending;
    }

    /**
     * Orders by getRecordName() text, lower-cased so case is ignored. A null sorts before any non-null
     * and two nulls tie; descending reverses this.
     */
    private int compareNames(CalculationSavingRecord first,  CalculationSavingRecord second)
    {
        if(first.getRecordName() == null || second.getRecordName() == null)
        {
            if(first.getRecordName() != null)
                return 1;
            else if(second.getRecordName() != null)
                return -1;
            else
                return 0;
        }
        else
        {
            // toLowerCase uses the default locale, so the case-folding follows the device's
            // language settings.
            return first.getRecordName().toLowerCase().compareTo(second.getRecordName().toLowerCase());
        }
    }

    @Override
    public int compare(CalculationSavingRecord first, CalculationSavingRecord second)
    {
        // Descending swaps the arguments rather than negating the result, which also moves null
        // names to the end.
        if(ascending)
            return compareNames(first, second);
        else
            return compareNames(second, first);
    }
}
