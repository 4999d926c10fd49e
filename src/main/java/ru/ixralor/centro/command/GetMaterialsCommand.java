/*
 * Fetches the material list from the "materials" endpoint with no parameters or caching, relying
 * entirely on the base request-and-parse path.
 */
package ru.ixralor.centro.command;

import java.util.ArrayList;

import ru.ixralor.centro.data.Material;
import ru.ixralor.centro.parser.GetMaterialsParser;

public class GetMaterialsCommand extends BaseGetCommand<ArrayList<Material>> {

    public GetMaterialsCommand(){
        super("materials");
        parser = new GetMaterialsParser();
    }

}
