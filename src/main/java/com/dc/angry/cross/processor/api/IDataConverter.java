/*
 * Contract for turning Java values into engine strings and back. ToEngineData pairs a value with
 * its resolved type and a pass mode, which defaults to AUTO.
 */
package com.dc.angry.cross.processor.api;

public interface IDataConverter {

    interface ITransformer<I, O> {
        O transform(I object);
    }

    enum PassType {
        AUTO,
        REFERENCE,
        BEAN
    }

    class ToEngineData {
        public PassType passType = PassType.AUTO;

        public Object obj;
        public IType type;

        /**
         * Keeps an already-resolved IType with its generic arguments, while the Class overloads
         * build non-generic leaves.
         */
        public ToEngineData(IType type, Object obj) {
            this.obj = obj;
            this.type = type;
        }

        public ToEngineData(Class<?> type, Object obj) {
            this.obj = obj;
            this.type = IType.from(type);
        }

        public ToEngineData(Class<?> type, Object obj, PassType passType) {
            this.obj = obj;
            this.type = IType.from(type);
            this.passType = passType;
        }
    }


    String toString(ToEngineData data);

    Object toValue(IType type, String data);
}
