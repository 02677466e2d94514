// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

import leap.orm.mapping.JoinFieldMapping;
import leap.orm.mapping.RelationMapping;

public class MetaRelation {

    private final RelationMapping rm;
    private final JoinField[]     joinFields;

    public MetaRelation(RelationMapping rm) {
        this.rm = rm;
        this.joinFields = new JoinField[rm.getJoinFields().length];
        for (int i = 0; i < joinFields.length; i++) {
            JoinFieldMapping jf = rm.getJoinFields()[i];
            joinFields[i] = new JoinField(jf.getLocalFieldName(), jf.getReferencedFieldName());
        }
    }

    public boolean isManyToOne() {
        return rm.isManyToOne();
    }

    public boolean isOptional() {
        return rm.isOptional();
    }

    public String getTargetEntity() {
        return rm.getTargetEntityName();
    }

    public JoinField[] getJoinFields() {
        return joinFields;
    }

    public static final class JoinField {
        public final String local;
        public final String target;

        public JoinField(String local, String target) {
            this.local = local;
            this.target = target;
        }
    }
}
