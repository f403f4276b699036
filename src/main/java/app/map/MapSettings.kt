package app.map

class MapSettings
