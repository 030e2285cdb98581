/*
 * Immutable holder of one adjustment event id, set at construction and only read afterwards.
 */
package kd.swc.hcdm.common.entity.adjfile;

/**
 * 定调薪事件，持有beginEvent返回的事件id
 */
public class DecAdjSalaryEvent {

    private final String eventId;

    public DecAdjSalaryEvent(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }
}
