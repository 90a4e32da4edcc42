// Guns Mod: a sample mod script for the Textures Pack app's content server stub.
// Type /guns in chat, or tap with a stick, to get a message.

function procCmd(cmd) {
    var p = cmd.split(" ");
    if (p[0] == "guns") {
        clientMessage("Guns Mod is loaded. Tap with a stick to fire.");
    }
}

function useItem(x, y, z, itemId, blockId, side) {
    if (itemId == 280) {
        clientMessage("Bang! You fired at block " + x + ", " + y + ", " + z);
        preventDefault();
    }
}
