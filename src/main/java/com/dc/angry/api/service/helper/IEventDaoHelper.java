/*
 * Event storage contract. insertData adds one event from id, name, type and timestamp strings,
 * getAllData returns the stored events as EventInfo objects, and deleteTable deletes the table.
 */
package com.dc.angry.api.service.helper;

import java.util.List;

public interface IEventDaoHelper {
    void insertData(String eventId, String eventName, String eventType,String timestamp);
    List<EventInfo> getAllData();
    void deleteTable();
    class EventInfo{
        public EventInfo(){}
        /**
         * Full constructor for filled rows; the no-argument one leaves id at 0 and every string
         * null.
         */
        public EventInfo(int id,String eventId,String eventName,String jsonStr,String timeStamp){
            this.id=id;
            this.eventId=eventId;
            this.eventName=eventName;
            this.jsonStr=jsonStr;
            this.timeStamp=timeStamp;
        }
        public int id;
        public String eventId;
        public String eventName;
        public String jsonStr;
        public String timeStamp;
    }
}
