/*
 * Contract for producing sample request data: field maps for creating or updating an entity, with
 * or without an explicit API model, maps for a bare API model, and single values for API
 * parameters. Each call receives a GenContext that supplies the Api being tested.
 */
package jmms.testing;

import java.util.Map;

import jmms.core.Api;
import jmms.core.model.MetaEntity;

import leap.web.api.meta.ApiMetadata;
import leap.web.api.meta.model.MApiModel;
import leap.web.api.meta.model.MApiParameter;

public interface DataGenerator {

    Map<String,Object> genCreate(GenContext context, MetaEntity entity);

    Map<String,Object> genUpdate(GenContext context, MetaEntity entity);

    Map<String,Object> genCreate(GenContext context, MetaEntity entity, MApiModel model);

    Map<String,Object> genUpdate(GenContext context, MetaEntity entity, MApiModel model);

    Map<String,Object> genModel(GenContext context, MApiModel model);

    Object genParameter(GenContext context, MApiParameter parameter);

    interface GenContext {
        Api getApi();

        /**
         * Implementors only need getApi, because the metadata defaults to the Api's own.
         */
        default ApiMetadata getMetadata() {
            return getApi().getMetadata();
        }
    }
}
