// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine.convert.meta;

import jmms.core.model.MetaApi;
import jmms.core.model.MetaEntity;

import leap.core.annotation.Inject;
import leap.core.meta.MTypeManager;
import leap.orm.OrmContext;
import leap.orm.domain.Domain;
import leap.orm.metadata.OrmMTypeFactory;
import leap.web.api.meta.model.MApiModelBuilder;
import leap.web.api.meta.model.MApiValidation;
import leap.web.api.meta.model.MApiValidationBuilder;

/**
 * Converts the meta of entities to api models.
 */
public class MetaConverter {

    @Inject
    protected MTypeManager mtypeManager;

    public MApiModelBuilder toApiModel(MetaApi meta, OrmContext orm, MetaEntity entity) {
        OrmMTypeFactory factory = new OrmMTypeFactory();
        return new MApiModelBuilder(factory.getMType(mtypeManager.factory().create(), orm,
                orm.getMetadata().getEntityMapping(entity.getName())));
    }

    public static MApiValidation toValidation(Domain format) {
        MApiValidationBuilder v = new MApiValidationBuilder();
        v.setMaxLength(format.getLength());
        return v.build();
    }
}
