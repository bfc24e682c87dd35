package com.obvivio.weathertimelib;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple helper class for turning the agenda wearable data items into
 * a usable Java object.
 */
public class AgendaHelper {
    private List<AgendaItem> m_agendaItems;

    String m_agendaWearableDataItem;
    private static String AGENDA_ITEM_DELIMITER = "#WTA#";
    private static String AGENDA_ITEM_FIELD_DELIMITER = "#WTAF#";
    public AgendaHelper(String agendaWearableDataItem) {
        m_agendaWearableDataItem = agendaWearableDataItem;
        m_agendaItems = new ArrayList<>();
        // The delimiters are used as regular expressions. Empty input splits into one empty item,
        // which the length check drops, so the list ends up empty.
        String[] agendaItems = m_agendaWearableDataItem.split(AGENDA_ITEM_DELIMITER);
        for ( String agendaItem : agendaItems ) {
            String fields[] = agendaItem.split(AGENDA_ITEM_FIELD_DELIMITER);
            // field order: start, end, all day, timezone, title, color
            if ( fields.length >= 6) {
                // Items with fewer than six fields are skipped, and extra fields are ignored.
                m_agendaItems.add(new AgendaItem(fields[4], fields[0], fields[1], fields[3], fields[2], fields[5]));
            }
        }
    }

    public List<AgendaItem> getAgendaItems() {
        return m_agendaItems;
    }
}
