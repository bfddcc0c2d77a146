/*
 * JPA entity that the example and the test persist and then read back through ItemQuery.
 */
package ci.gouv.dgbf.extension.example;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@NoArgsConstructor @AllArgsConstructor
public class Item {

    /**
     * The all-arguments constructor takes identifier, code, quantity and createdAt in this field
     * order, and the callers pass their arguments in that order.
     */
    @Id @Getter @Setter String identifier;
    @Getter @Setter String code;
    @Getter @Setter Integer quantity;
    @Temporal(TemporalType.TIMESTAMP) @Getter @Setter Date createdAt;
}
