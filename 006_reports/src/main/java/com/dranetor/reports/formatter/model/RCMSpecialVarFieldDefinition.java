/*
 * Models a special variable field definition by binding a SpecialVarField and translating its type
 * through SpecialVarFieldTypeMapper into the record content model's type. Instances come from the
 * thread's pool, are bound with init and given back by release.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMSpecialVarFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMSpecialVarFieldType;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.SpecialVarField;

public class RCMSpecialVarFieldDefinition extends FieldObject implements
        IRCMSpecialVarFieldDefinition {

    private SpecialVarField definition;
    private final Pool pool = ObjectFactory.getInstance().getSpecialVarFieldPool();

    private RCMSpecialVarFieldDefinition() {
    }
    
    RCMSpecialVarFieldDefinition init(SpecialVarField definition) {
        // The base class is bound to the same definition, and the typed reference is kept for the
        // type lookup.
        super.bindDefinition(definition);
        this.definition = definition;
        return this;
    }
    
    protected FieldDefinition2 getDefinition() {
        return this.definition;
    }

    public IRCMSpecialVarFieldType getSpecialVarFieldType() {
        // The type is mapped again on every call and is not cached.
        return SpecialVarFieldTypeMapper.toSpecialVarFieldType(this.definition.getSpecialVarType());
    }

    protected void release() {
        // Clears the definition before the instance goes back to its pool.
        this.definition = null;
        pool.release(this);
    }

    static class Pool extends ObjectPool {
        RCMSpecialVarFieldDefinition get() {
            return (RCMSpecialVarFieldDefinition) super.acquire();
        }
        void release(RCMSpecialVarFieldDefinition f) {
            super.release(f);
        }
        protected PooledObject create() {
            return new RCMSpecialVarFieldDefinition();
        }
    }

}
