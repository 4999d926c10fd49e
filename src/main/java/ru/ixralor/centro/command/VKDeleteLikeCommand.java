/*
 * Removes a like from one VK item through the shared likes request, calling likes.delete.
 */
package ru.ixralor.centro.command;

public class VKDeleteLikeCommand extends VKLikesCommand {

    public VKDeleteLikeCommand(String type, long itemID, String accessToken){
        super("likes.delete", type, itemID, accessToken);
    }
}
