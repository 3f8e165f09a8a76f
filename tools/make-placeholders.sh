#!/bin/bash
# Writes the placeholder art and sounds (issue 4): one solid shape per tile with its word, silent sounds.
# Needs ImageMagick's convert (font DejaVu-Sans-Bold), sox and lame. Rerunning rewrites the same bytes.
# Sprites are sized by the layout code, so a picture's pixels only need to fill its slot's shape and pack
# into its atlas: sizes are the SCREEN_1667 slot (camera 720x1200), shrunk where the atlas is too small.
# img720x1200/en/ holds the full set, which SCREEN_15 falls back to; img640x960/en/ adds its camera-sized pictures.
set -e
cd "$(dirname "$0")/.."
A=assets/img720x1200/en B=assets/img640x960/en
mkdir -p $A $B assets/snd res/drawable res/raw
FONT=DejaVu-Sans-Bold
UP='#1f5fbf/white' DOWN='#e8a317/black' PANEL='#2b3a55'

out() { # convert args... file: writes small files with no date stamps
	local f=${@: -1}
	case $f in *.jpg) convert "${@:1:$#-1}" -background $PANEL -flatten -strip -type TrueColor -quality 70 "$f" ;;
	*) convert "${@:1:$#-1}" -strip -define png:exclude-chunks=date,time "PNG32:$f" ;; esac
}

# strip FILE TILE_W TILE_H N "fill/text ..." "word|word|..." [text % of tile height]
# N tiles side by side; tile i takes colour i and word i (both lists cycle). Fill "none" draws only the word.
strip() {
	local f=$1 w=$2 h=$3 n=$4 cols=($5) words l p i c t r=$(( ($2 < $3 ? $2 : $3) / 6 )) args=()
	IFS='|' read -ra words <<< "$6"; [ ${#words[@]} = 0 ] && words=("")
	for ((i = 0; i < n; i++)); do
		c=${cols[i % ${#cols[@]}]}; t=${words[i % ${#words[@]}]}
		l=$(printf '%b\n' "$t" | awk '{ if (length > m) m = length } END { print m + 0, NR }')
		p=$(( h * ${7:-45} / 100 / ${l#* } )); (( ${l% *} && p > w * 120 / 100 / ${l% *} )) && p=$(( w * 120 / 100 / ${l% *} ))
		args+=( '(' -size ${w}x$h xc:none -fill "${c%/*}" )
		case $f in *.jpg) args+=( -draw "color 0,0 reset" ) ;; *) args+=( -draw "roundrectangle 1,1 $((w-2)),$((h-2)) $r,$r" ) ;; esac
		args+=( -fill "${c#*/}" -pointsize $((p > 6 ? p : 6)) -annotate +0+0 "$(printf '%b' "$t")" ')' )
	done
	out -font $FONT -gravity center -background none "${args[@]}" +append "$f"
}

# panel FILE W H "gravity x y size word|...": one panel in PANEL colour with words placed on it
panel() {
	local args=() g x y s t
	IFS='|' read -ra e <<< "$4"
	for t in "${e[@]}"; do read -r g x y s t <<< "$t"; args+=( -gravity $g -pointsize $s -annotate +$x+$y "$t" ); done
	out -size ${2}x$3 xc:none -fill $PANEL -draw "roundrectangle 1,1 $(($2-2)),$(($3-2)) 24,24" -font $FONT -fill white "${args[@]}" "$1"
}

# Content atlas 1024x2048 (slots: statistic panel 580x716, play buttons 276x276, combo 384x138, level-up 381x135, cube = tile 45)
strip $A/statistic_content.jpg 580 716 1 "$PANEL/white" ""
panel $A/rate_bg.png 576 390 "North 0 60 40 RATE THIS GAME?|North 0 140 28 It helps us a lot."
strip $A/play_gesture.png 276 276 2 "$UP $DOWN" 'PLAY\nGESTURE' 30
strip $A/play_touch.png 276 276 2 "$UP $DOWN" 'PLAY\nTOUCH' 30
for n in 2 3 4 5; do strip $A/combo$n.png 384 138 1 '#8e44ad/white' "COMBO x$n"; done
strip $A/levelup.png 381 135 1 '#27ae60/white' 'LEVEL UP'
strip $A/cube.png 45 45 6 '#d9413b #f08a24 #f2d024 #3fae49 #2f80ed #9b51e0' ''

# Notification atlas 1024x1024: button slots (508x84, 429x84, 428x84) at 3/4 so nine strips, the title and the rest fit
while read -r f w word; do strip $A/$f.png $w 63 2 "$UP $DOWN" "$word"; done <<'EOF'
back_button 381 BACK
level_play 381 PLAY
continue 322 CONTINUE
game_over_retry 322 RETRY
main_menu 322 MAIN MENU
new_game 322 NEW GAME
pause_resume 321 RESUME
pause_options 321 OPTIONS
pause_restart 321 RESTART
EOF
strip $A/ok.png 180 66 2 "$UP $DOWN" OK
strip $A/rate_next_time.png 176 64 2 "$UP $DOWN" 'NEXT TIME'
strip $A/check_box.png 76 76 2 '#666666/white #2e9e44/white' 'OFF|ON'
# Title slot 720x135 (CAMERA_WIDTH wide); the three titles swapped in have its size.
while read -r f word; do strip $A/$f.jpg 720 135 1 '#0b4f6c/white' "$word" 40; done <<'EOF'
select_gesture SELECT LEVEL - GESTURE
select_touch SELECT LEVEL - TOUCH
statistic_title STATISTICS
options_title OPTIONS
EOF

# Background atlas 1024x2048: backgrounds are the camera's size; the rest (slots: game-over/top-10 panel 576x753,
# countdown 270x180, level buttons 135x69) at 3/4, the small buttons and digits at their slot size
for d in "$A 720 1200" "$B 640 960"; do
	set -- $d
	strip $1/main_bg.jpg $2 $3 1 '#16324f/white' ''
	strip $1/inner_bg.jpg $2 $3 1 '#2d1f4f/white' ''
	strip $1/game.jpg $2 $3 1 '#0f2a2a/white' ''
	strip $1/loading.jpg $2 $3 1 '#16324f/white' 'LOADING...' 5
	strip $1/touch_notify.jpg $2 $3 1 '#0b4f6c/white' 'TOUCH MODE\n\nTAP TO START' 15
done
panel $A/game_over_bg.png 432 565 "North 0 40 40 GAME OVER|NorthWest 30 173 20 LEVEL|NorthWest 30 220 22 SCORE|NorthWest 30 259 20 BEST"
panel $A/top10_bg.png 432 565 "North 0 40 40 NEW TOP 10!|NorthWest 30 166 20 LEVEL|NorthWest 30 212 22 SCORE|NorthWest 30 250 20 BEST"
for n in 3 2 1; do strip $A/wait$n.png 203 135 1 '#c0392b/white' $n 80; done
strip $A/num_yellow.png 27 36 10 'none/#ffd200' '0|1|2|3|4|5|6|7|8|9' 95
strip $A/num_white.png 24 27 10 'none/white' '0|1|2|3|4|5|6|7|8|9' 95
strip $A/num_white_small.png 15 21 10 'none/white' '0|1|2|3|4|5|6|7|8|9' 95
for n in $(seq 15); do strip $A/level_$n.png 101 52 2 "$UP $DOWN" "LEVEL $n"; done
strip $A/pause_button.png 120 60 2 "$UP $DOWN" PAUSE
strip $A/statistics.png 105 96 2 "$UP $DOWN" STATS 30
strip $A/options.png 105 96 2 "$UP $DOWN" OPTIONS 30
strip $A/share.png 105 96 2 "$UP $DOWN" SHARE 30

# Default1 1024x1024: pause panel 576x650; the grey shade covers the camera but is drawn from half its size
panel $A/pause_window.png 576 650 "North 0 22 48 PAUSED"
strip $A/trail.png 45 180 3 '#9fd8ff #7fc4f0 #5fb0e0' ''
strip $A/cube_anim.png 45 45 2 '#ffffff #c8c8c8' ''
out -size 360x600 xc:'#00000080' $A/gray_shader.png

# Default2 2048x1024: delete strips (slot 480 x 115/158/201/244 per tile) at half size, five tiles fit 2048
strip $A/delete1.png 240 58 5 '#ffffff #ffe680 #ffcc33 #ff9933 #ff6633' ''
strip $A/delete2.png 240 79 5 '#ffffff #ffe680 #ffcc33 #ff9933 #ff6633' ''
strip $A/delete3.png 240 101 5 '#ffffff #ffe680 #ffcc33 #ff9933 #ff6633' ''
strip $A/delete4.png 240 122 5 '#ffffff #ffe680 #ffcc33 #ff9933 #ff6633' ''
strip $A/collide.png 135 16 5 '#ffffff #e0e0e0 #c0c0c0 #a0a0a0 #808080' ''
panel $A/continue_window.png 576 390 "North 0 24 44 SAVED GAME"
strip $A/name_input_box.png 429 75 1 '#f4f4f4/black' ''
strip $A/cube_add_light.png 45 45 8 '#ffffff #eeeeee #dddddd #cccccc #bbbbbb #aaaaaa #999999 #888888' ''

# Supplement 1024x1024: options panel 585x636 with the four check-box rows' labels
panel $A/options_content.jpg 585 636 "NorthWest 40 72 34 MUSIC|NorthWest 40 228 34 SOUND|NorthWest 40 384 34 FORECAST|NorthWest 40 541 34 GHOST"

# "_a" stencils: the image's red channel is scaled by the stencil's, so white where the shape is, black elsewhere
for f in combo2 combo3 combo4 combo5 levelup wait1 wait2 wait3; do out $A/$f.png -alpha extract $A/${f}_a.png; done

# Share pictures at the assets root, and the Android resources
strip assets/share_en.jpg 512 512 1 '#16324f/white' 'TETROBLOCK' 20
strip assets/share_cn.jpg 512 512 1 '#6c1f1f/white' 'TETROBLOCK' 20
strip res/drawable/ic_tetroblock.png 48 48 1 '#2f80ed/white' T 70
out -size 32x32 xc:'#dddddd' res/drawable/background.png

# Silent sounds: 0.2 s effects (OGG Vorbis / MP3) and 1 s of looping music
for f in snd_321.ogg snd_game_start.ogg; do sox -R -n -r 22050 -c 1 assets/snd/$f trim 0 0.2; done
for f in delete12 delete34 levelup hold action rotate drop add gameover shape_select; do
	sox -V1 -R -n -r 22050 -c 1 -t wav - trim 0 0.2 | lame --quiet -b 32 - assets/snd/snd_$f.mp3
done
sox -R -n -r 22050 -c 1 res/raw/bg_main.ogg trim 0 1
