/*
 * Cache migration contract: migrateCache takes one extend string and returns an ITask of an
 * Integer. MigrateDataException carries a code and message as a business error.
 */
package com.dc.angry.api.service.helper;

import com.dc.angry.base.ex.IBusinessException;
import com.dc.angry.base.task.ITask;

public interface IMigrateDataHelper {
    ITask <Integer> migrateCache(String extend1);

    class MigrateDataException extends RuntimeException implements IBusinessException {
        private Integer code;
        private String msg;

        public Integer getCode() {
            return code;
        }

        public String getInfo() {
            return msg;
        }

        /**
         * Takes the code first and the message second.
         */
        public MigrateDataException(Integer code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
