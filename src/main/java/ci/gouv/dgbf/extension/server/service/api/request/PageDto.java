/*
 * Paging bounds; either one may be null, which leaves that bound unset.
 */
package ci.gouv.dgbf.extension.server.service.api.request;

import lombok.Getter;
import lombok.Setter;

public class PageDto {

    @Getter @Setter Integer first;
    @Getter @Setter Integer size;
}
