// Stand-in for the jmms engine (the host of this plug-in), which can't be had here: an operation of the example api.
package example.controllers;

import leap.web.Request;
import leap.web.annotation.Path;
import leap.web.annotation.http.GET;
import leap.web.api.mvc.ApiController;
import leap.web.api.mvc.ApiResponse;

@Path("/api/me")
public class MeController extends ApiController {

    /**
     * Answers the name of the current user.
     */
    @GET
    public ApiResponse<String> me() {
        return ApiResponse.of(Request.current().getUser().getName());
    }
}
