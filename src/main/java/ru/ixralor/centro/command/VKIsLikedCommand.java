/*
 * Asks VK, through likes.isLiked, whether the token's user has liked one item.
 */
package ru.ixralor.centro.command;

public class VKIsLikedCommand extends VKLikesCommand {

    public VKIsLikedCommand(String type, long itemID, String accessToken){
        super("likes.isLiked", type, itemID, accessToken);
    }
}
