/*
 * Pairs one API metadata operation with its raw Swagger JSON, its path template and method name,
 * and its chosen 2xx response. It serves as the unit that the generators read.
 * SwaggerGenerator.prepare sets the CRUD fields afterwards, and only for operations marked x-crud.
 * isCrud is then what routes the operation to a CRUD generator instead of RestGen.
 */
package jmms.testing.generators;

import jmms.core.model.MetaEntity;
import jmms.core.modules.EntityModule;

import leap.lang.Strings;
import leap.lang.json.JsonObject;
import leap.web.api.meta.model.MApiModel;
import leap.web.api.meta.model.MApiOperation;
import leap.web.api.meta.model.MApiResponse;

final class SwaggerOp {

    final String          pathTemplate;
    final String          method;
    final MApiOperation   metaOperation;
    final JsonObject      jsonOperation;
    final MApiResponse    successResponse;

    /**
     * These four fields stay null unless prepare finds a non-empty x-crud. In that case all four
     * are set together.
     */
    String            crud;
    EntityModule      entityModule;
    MApiModel         metaModel;
    JsonObject        jsonModel;

    public SwaggerOp(String pathTemplate, MApiOperation metaOperation, JsonObject jsonOperation) {
        this.pathTemplate = pathTemplate;
        this.method       = metaOperation.getMethod().name();
        this.metaOperation = metaOperation;
        this.jsonOperation = jsonOperation;

        MApiResponse sr = null;
        // The last 2xx response in iteration order is kept. For example, responses 200 and then
        // 201 select 201. Responses with no status are ignored, and successResponse stays null
        // when no 2xx response is declared.
        for(MApiResponse r : metaOperation.getResponses()) {
            if(null != r.getStatus() && r.getStatus() >= 200 && r.getStatus() < 300) {
                sr = r;
            }
        }

        this.successResponse = sr;
    }

    public String getPathTemplate() {
        return pathTemplate;
    }

    public String getMethod() {
        return method;
    }

    public MApiOperation getMetaOperation() {
        return metaOperation;
    }

    public JsonObject getJsonOperation() {
        return jsonOperation;
    }

    public MApiResponse getSuccessResponse() {
        return successResponse;
    }

    public boolean isCrud(){
        return !Strings.isEmpty(crud);
    }

    public String getCrud() {
        return crud;
    }

    public EntityModule getEntityModule() {
        return entityModule;
    }

    public MetaEntity getMetaEntity() {
        // This is null for operations without an entity module, which means every non-CRUD
        // operation.
        return null == entityModule ? null : entityModule.getMeta();
    }

    public MApiModel getMetaModel() {
        return metaModel;
    }

    public JsonObject getJsonModel() {
        return jsonModel;
    }
}
