/*
 * Parses a phone agenda string into AgendaItems. Records are split on "#WTA#" and fields on
 * "#WTAF#", giving start millis, end millis, all-day flag, zone, title and colour.
 */
package com.obvivio.weathertimelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

public class AgendaHelperTest {

    @Test
    public void phoneAgendaStringBecomesItemsAndShortItemsAreDropped() {
        String data = "1000#WTAF#2000#WTAF#0#WTAF#UTC#WTAF#Dentist#WTAF#-65536"
                + "#WTA#3000#WTAF#4000#WTAF#1#WTAF#UTC#WTAF#Holiday#WTAF#-16776961"
                + "#WTA#5000#WTAF#6000#WTAF#0#WTAF#UTC#WTAF#No colour";
        List<AgendaItem> items = new AgendaHelper(data).getAgendaItems();

        assertEquals(2, items.size());
        assertEquals("Dentist", items.get(0).getTitle());
        assertEquals(1000L, items.get(0).getStart().getTimeInMillis());
        assertEquals(-65536, items.get(0).getColor());
        assertEquals("Holiday", items.get(1).getTitle());
        assertTrue(items.get(1).isAllDay());
        assertEquals(4000L, items.get(1).getEnd().getTimeInMillis());
    }
}
