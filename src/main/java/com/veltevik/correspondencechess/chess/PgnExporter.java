/*
 * Builds PGN text for a game: tag pairs from the header and the player names, a blank line, then
 * the move text. The move text replays the stored move codes on a fresh position built from the
 * header's site value, reading each move's label right after it is played. The codes must
 * therefore be legal in order from that position. Chess960 games get the castling-aware position
 * and other games get LiveGame.
 */
package com.veltevik.correspondencechess.chess;

import board.SquareIndex;

public class PgnExporter {
    private PgnHeader header;
    private short[] moves;
    private String whiteName;
    private String blackName;

    public PgnExporter(PgnHeader pgnHeader, short[] moves, String whiteName, String blackName) {
        this.header = pgnHeader;
        this.moves = moves;

        this.whiteName = whiteName;
        this.blackName = blackName;
    }

    public String toPgn(ChessVariant variant) {
        String headers = this.buildHeaders(this.header, this.whiteName, this.blackName, variant);
        // The header's result notation is passed on so the move text can end with the result
        // token.
        return headers + '\n' + '\n' + buildMoveText(this.header.getResult().getNotation(), variant);
    }

    private String buildHeaders(PgnHeader header, String whiteName, String blackName, ChessVariant variant) {
        String headers = "[Event " + '\"' + header.getEvent() + '\"' + ']';
        headers += '\n' + "[Site " + '\"' + header.getPlayStoreUrl() + '\"' + ']';
        headers += '\n' + "[Date " + '\"' + header.getDate() + '\"' + ']';
        headers += '\n' + "[Round " + '\"' + header.getRound() + '\"' + ']';
        headers += '\n' + "[White " + '\"' + whiteName + '\"' + ']';
        headers += '\n' + "[Black " + '\"' + blackName + '\"' + ']';
        headers += '\n' + "[Result " + '\"' + header.getResult().getNotation() + '\"' + ']';
        // A rating tag is written only when the rating is not "?".
        if (!"?".equals(header.getWhiteElo())) {
            headers += '\n' + "[WhiteElo " + '\"' + header.getWhiteElo() + '\"' + ']';
        }
        if (!"?".equals(header.getBlackElo())) {
            headers += '\n' + "[BlackElo " + '\"' + (header.getBlackElo()) + '\"' + ']';
        }
        // mode 2 is Fischer random chess
        if (variant.getMode() == 2) {
            headers += '\n' + "[SetUp \"1\"]\n[Variant \"Fischerandom\"]";
        }
        // Any site value other than the standard start FEN adds a FEN tag, whose text comes from
        // getSiteDisplay for the variant.
        if (!(header.getSite()).equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
            headers += '\n' + "[FEN " + '\"' + (header.getSiteDisplay(variant))
                    + '\"' + ']';
        }
        return headers;
    }

    private String buildMoveText(String result, ChessVariant variant) {
        if (this.moves.length == 0) {
            return "";
        }

        // Index 0 is treated as White's move, so an even count ends on Black's move. For example,
        // with 5 moves lastMoveBlack is false and moveCount is 4. The loop writes moves 0 and 1,
        // then 2 and 3, and the block below writes move 5.
        boolean lastMoveBlack = (this.moves.length % 2 == 0);
        int moveCount = lastMoveBlack ? this.moves.length : this.moves.length - 1;

        ChessPosition chessPosition = createChessPosition(header.getSite(), variant);
        String moveText = "";
        // Each pass plays moves i and i + 1 and writes a number followed by both labels. The
        // labels must be read after each playMove, because getLastMove reflects the position at
        // that moment.
        for (int i = 0; i < moveCount - 1; i += 2) {
            moveText += SquareIndex.toMoveNumber(i + 1) + ". ";
            chessPosition.playMove(this.moves[i]);
            moveText += chessPosition.getLastMove().getLabel() + " ";
            chessPosition.playMove(this.moves[i + 1]);
            moveText += chessPosition.getLastMove().getLabel() + " ";
        }
        if (!lastMoveBlack) {
            // lastMoveIndex is the move count, so the final move is at lastMoveIndex - 1.
            int lastMoveIndex = this.moves.length;
            moveText += SquareIndex.toMoveNumber(lastMoveIndex) + ". ";
            chessPosition.playMove(this.moves[lastMoveIndex - 1]);
            moveText += chessPosition.getLastMove().getLabel();
        }

        // The result token is appended only once the game has finished.
        if (!result.equals(GameResult.NOT_FINISHED.getNotation())) {
            moveText += " " + result;
        }
        return moveText;
    }

    /**
     * The variant decides whether castling codes can be replayed. LiveGame throws on them.
     */
    private ChessPosition createChessPosition(String fen, ChessVariant variant) {
        return variant.isChess960()
                ? ChessPosition.createGame(fen)
                : ChessPosition.createPosition(fen);
    }
}
