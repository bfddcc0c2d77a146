/*
 * Result object filled by ItemQuery's projection setters; its toString gives the printed form in
 * Example.
 */
package ci.gouv.dgbf.extension.example;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ItemDto {

    @Getter @Setter String code;
    @Getter @Setter Long quantity;
    @Getter @Setter LocalDateTime createdAt;
}
