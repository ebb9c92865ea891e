/*
 * Stand-in for the outside platform: an export (promotion) operation as the platform's promotion tool hands it to
 * the dashboard's metadata plug-in. The web programs run no promotion; PromotionExample implements it, run by hand.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.publicobject.PublicObjectInterface;

import java.util.List;

import org.apache.log4j.Logger;

public interface ExportOperationInterface
{
    List<PublicObjectInterface> getExportedObjects();

    Object getPromotionItem(PathUrl pathUrl);

    Object getPromotionItem(PathUrl pathUrl, boolean implied);

    Logger getLogger();
}
